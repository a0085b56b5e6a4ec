/*
 * Orders jitter packets by ascending sequence number: compare returns first minus second, so a
 * packet numbered 5 sorts before one numbered 9.
 */
package com.elvalio.itelmobiledialer.media;

import java.util.Comparator;

final class PacketQueueComparator implements Comparator {
    final PriorityPacketQueue queue;

    PacketQueueComparator(PriorityPacketQueue priorityPacketQueue) {
        queue = priorityPacketQueue;
    }

    public final int compare(Object first, Object second) {
        return ((JitterPacket) first).getSequenceNumber() - ((JitterPacket) second).getSequenceNumber();
    }
}
