package com.elvalio.itelmobiledialer.video.encoding;

/**
 * One encoded unit (an H.264 NAL unit without start code, or an H.263 picture) on its way from
 * an encoder to the packetizer.
 */
public final class EncodedFrame {
    /** Running number the encoder gave the unit. */
    public final int index;
    public byte[] data;
    /** Capture time in milliseconds. */
    public long timestamp;
    public boolean valid;
    /** Sent as it is in one packet, without fragmentation or the SPS/PPS repeat. */
    public boolean singleNalu;
    /** Last unit of its frame: its last packet carries the RTP marker. */
    public boolean marked;

    public EncodedFrame(int index) {
        this.index = index;
    }
}
