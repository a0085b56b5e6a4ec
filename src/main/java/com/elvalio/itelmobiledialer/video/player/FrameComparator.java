package com.elvalio.itelmobiledialer.video.player;

import java.util.Comparator;

/**
 * Orders a player's queued frames by their RTP timestamps, earliest first, counting across the
 * 32-bit wrap of the timestamp.
 */
final class FrameComparator implements Comparator<DecodableFrame> {

    FrameComparator(VideoPlayer player) {
    }

    @Override
    public final int compare(DecodableFrame a, DecodableFrame b) {
        return Integer.signum((int) (a.getTimestamp() - b.getTimestamp()));
    }
}
