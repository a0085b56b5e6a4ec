package com.elvalio.itelmobiledialer.video.encoding;

/**
 * One received RTP payload piece of a frame, copied out of the packet buffer, flagged as the
 * frame's first or last piece.
 */
public final class FrameFragment {
    private final byte[] data;
    private boolean start;
    private boolean end;

    public FrameFragment(byte[] buffer, int offset, int length) {
        data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
    }

    public final void markStart() {
        start = true;
    }

    public final void markEnd() {
        end = true;
    }

    public final boolean isStart() {
        return start;
    }

    public final boolean isEnd() {
        return end;
    }

    public final int getLength() {
        return data.length;
    }

    public final byte[] getData() {
        return data;
    }
}
