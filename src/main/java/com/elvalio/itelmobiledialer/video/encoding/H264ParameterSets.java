package com.elvalio.itelmobiledialer.video.encoding;

/**
 * The sequence and picture parameter sets (SPS, PPS) a decoder needs before the first picture of
 * an H.264 stream.
 */
public final class H264ParameterSets {
    public final NalUnit sps;
    public final NalUnit pps;

    public H264ParameterSets(NalUnit sps, NalUnit pps) {
        this.sps = sps;
        this.pps = pps;
    }
}
