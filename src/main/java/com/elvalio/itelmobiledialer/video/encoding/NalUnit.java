package com.elvalio.itelmobiledialer.video.encoding;

/**
 * One H.264 NAL unit, header byte first, without start code.
 */
public final class NalUnit {
    private final byte[] data;

    public NalUnit(byte[] buffer, int offset, int length) {
        data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
    }

    public final byte[] getNalUnitData() {
        return data;
    }

    public final int getLength() {
        return data.length;
    }
}
