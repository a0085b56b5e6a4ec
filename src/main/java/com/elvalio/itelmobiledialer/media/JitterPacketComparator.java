/*
 * Orders JitterPacket objects by ascending sequence number; any other argument type fails the
 * cast.
 */
package com.elvalio.itelmobiledialer.media;

import java.util.Comparator;

final class JitterPacketComparator implements Comparator<Object> {
	final PriorityPacketQueue queue;

    JitterPacketComparator(PriorityPacketQueue queue) {
		this.queue = queue;
	}
	@Override
	public final int compare(Object p1, Object p2) {
		JitterPacket packet1 = (JitterPacket) p1;
		JitterPacket packet2 = (JitterPacket) p2;
		// Example: sequences 5 and 9 give -4, so 5 sorts first.
		return packet1.getSequenceNumber() - packet2.getSequenceNumber();
	}
}
