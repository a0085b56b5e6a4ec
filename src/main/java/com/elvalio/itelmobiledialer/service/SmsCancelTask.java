/*
 * Sent by cancelSms. It builds one packet and sends it through the owner's SipProvider. The packet
 * starts with type bytes 1, 1 and a 2-byte body length, followed by tag 4/26 carrying the number
 * and tag 1/14 carrying the text "-1". Each field is a 2-byte length and then its bytes.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ByteArray;

final class SmsCancelTask implements Runnable {
	final ByteArray number;
	final SmsProvider owner;

	SmsCancelTask(final SmsProvider owner, ByteArray source) {
		this.owner = owner;
		number = source;
	}

	@Override
	public final void run() {
		ByteArray packet = new ByteArray(2000);
		ByteArray source = number;

		packet.appendByte(1);
		packet.appendByte(1);
		packet.appendByte(0).appendByte(0);
		packet.appendByte(4);
		packet.appendByte(26);
		packet.appendByte((source.length >> 8) & 0xFF);
		packet.appendByte(source.length & 0xFF);
		packet.append(source);
		packet.appendByte(1);
		packet.appendByte(14);
		ByteArray time = new ByteArray(Long.toString(-1));
		packet.appendByte((time.length >> 8) & 0xFF);
		packet.appendByte(time.length & 0xFF);
		packet.append(time);

		// The body length leaves out the 4 header bytes. For example, an 8-byte number gives
		// (2+2+8)+(2+2+2) = 18.
		int dataLen = packet.length - 4;
		packet.arr[2] = (byte)((dataLen >> 8) & 0xff);
		packet.arr[3] = (byte)(dataLen & 0xff);

		owner.client.sendToSmsServer(packet);
	}
}
