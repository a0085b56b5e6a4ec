/*
 * Sent by sendEditRequest as a type 0/250 packet. Tag 1/5 holds the first ByteArray (the phone
 * from getPhone) and tag 4/26 the second (the login number). Each field is a 2-byte big-endian
 * length and then its bytes, and the body length is patched into header bytes 2 and 3 before
 * sending.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ByteArray;

final class SmsEditTask implements Runnable {
	final ByteArray number;
	final ByteArray message;
	final SmsProvider owner;

	SmsEditTask(final SmsProvider owner, ByteArray loginNo, ByteArray loginNumber) {
		this.owner = owner;
		number = loginNo;
		message = loginNumber;
	}

	@Override
	public final void run() {
		ByteArray packet = new ByteArray(2000);
		ByteArray dstn = number;
		ByteArray auth = message;

		packet.appendByte(0);
		packet.appendByte(250);
		packet.appendByte(0).appendByte(0);
		packet.appendByte(1);
		packet.appendByte(5);
		packet.appendByte((dstn.length >> 8) & 0xFF);
		packet.appendByte(dstn.length & 0xFF);
		packet.append(dstn);
		packet.appendByte(4);
		packet.appendByte(26);
		packet.appendByte((auth.length >> 8) & 0xFF);
		packet.appendByte(auth.length & 0xFF);
		packet.append(auth);

		int dataLen = packet.length - 4;
		packet.arr[2] = (byte)((dataLen >> 8) & 0xff);
		packet.arr[3] = (byte)(dataLen & 0xff);

		owner.client.sendToSmsServer(packet);
	}
}
