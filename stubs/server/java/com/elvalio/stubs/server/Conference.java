package com.elvalio.stubs.server;

/**
 * The switch's conference of two merged calls (a local replacement, not the operator's product).
 * Its members are the merging user, who keeps the audio of the call it merged from, the peer of
 * that call and the peer of the other call; each hears the other two. What a member hears still
 * comes in the RTP header of the peer it heard before the merge (so its stream goes on), with that
 * peer's frame and the third member's latest frame mixed when both are G.711 u-law (PCMU, the
 * app's codec); other payloads go on unmixed.
 */
final class Conference {
    private final RtpRelay[] relays = new RtpRelay[3];
    private final int[] ends = new int[3];
    /** leads[i]: the member whose packets carry what member i hears. */
    private final int[] leads = {1, 0, 0};
    private final byte[][] latest = new byte[3][];
    /** mixed[to][from]: latest[from] was already mixed into what `to` hears. */
    private final boolean[][] mixed = new boolean[3][3];

    Conference(RtpRelay merging, int mergerEnd, RtpRelay other, int thirdEnd) {
        relays[0] = merging;
        relays[1] = merging;
        relays[2] = other;
        ends[0] = mergerEnd;
        ends[1] = 1 - mergerEnd;
        ends[2] = thirdEnd;
        merging.conference = this;
        other.conference = this;
    }

    /** A packet end `end` of the relay sent; the merging user's stream in the other call is no longer heard. */
    synchronized void receive(RtpRelay relay, int end, byte[] packet) {
        int from = -1;
        for (int i = 0; i < 3; i++) {
            if (relays[i] == relay && ends[i] == end) {
                from = i;
            }
        }
        if (from < 0) {
            return;
        }
        latest[from] = packet;
        for (int to = 0; to < 3; to++) {
            mixed[to][from] = false;
        }
        for (int to = 0; to < 3; to++) {
            if (leads[to] == from) {
                int third = 3 - to - from;
                byte[] out = packet.clone();
                if (latest[third] != null && !mixed[to][third] && isPcmu(out) && isPcmu(latest[third])) {
                    for (int i = 12; i < Math.min(out.length, latest[third].length); i++) {
                        out[i] = encode(decode(out[i]) + decode(latest[third][i]));
                    }
                }
                mixed[to][third] = true;
                relays[to].sendTo(ends[to], out);
            }
        }
    }

    private static boolean isPcmu(byte[] packet) {
        return packet.length > 12 && (packet[1] & 0x7f) == 0;
    }

    /** G.711 u-law to a 16-bit sample. */
    private static int decode(byte code) {
        int u = ~code & 0xff;
        int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
    }

    /** A 16-bit sample (clipped) to G.711 u-law. */
    private static byte encode(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        return (byte) ~(sign | (exponent << 4) | ((magnitude >> (exponent + 3)) & 0x0f));
    }
}
