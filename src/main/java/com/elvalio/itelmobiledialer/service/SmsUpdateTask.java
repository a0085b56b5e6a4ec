/*
 * Sent by updateSms as a type 0/248 packet with six fields. The two ByteArray values go under 4/26
 * and 1/2 and the request id under 1/3. The created time (1/15), updated time (1/14) and counter
 * (1/25) follow as decimal strings. Every field is a 2-byte big-endian length and then its bytes,
 * and the body length fills bytes 2 and 3 once the body is complete.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ByteArray;

final class SmsUpdateTask implements Runnable {
	final ByteArray number;
	final ByteArray message;
	final ByteArray requestId;
	final long messageId;
	final long timestamp;
	final int status;
	final SmsProvider owner;

	/**
	 * Fields are assigned by parameter position. updateSms passes the success text second and the
	 * source id third, so number holds the success text and message holds the source id. messageId
	 * takes the created time and status takes the counter.
	 */
	SmsUpdateTask(final SmsProvider owner, ByteArray source, ByteArray success, ByteArray request_id, long createdat, long updatedat, int msgCounter) {
		this.owner = owner;
		this.number = source;
		this.message = success;
		this.requestId = request_id;
		this.messageId = createdat;
		this.timestamp = updatedat;
		this.status = msgCounter;
	}

	@Override
	public final void run() {
		ByteArray packet = new ByteArray(2000);
		ByteArray request = number;
		ByteArray loginUser = message;
		ByteArray userKey = requestId;
		long createdTime = messageId;
		long UpdatedTime = timestamp;
		int Status = status;

		packet.appendByte(0);
		packet.appendByte(248);
		packet.appendByte(0).appendByte(0);
		packet.appendByte(4);
		packet.appendByte(26);
		packet.appendByte((request.length >> 8) & 0xFF);
		packet.appendByte(request.length & 0xFF);
		packet.append(request);
		packet.appendByte(1);
		packet.appendByte(2);
		packet.appendByte((loginUser.length >> 8) & 0xFF);
		packet.appendByte(loginUser.length & 0xFF);
		packet.append(loginUser);
		packet.appendByte(1);
		packet.appendByte(3);
		packet.appendByte((userKey.length >> 8) & 0xFF);
		packet.appendByte(userKey.length & 0xFF);
		packet.append(userKey);
		packet.appendByte(1);
		packet.appendByte(15);
		ByteArray id = new ByteArray(Long.toString(createdTime));
		packet.appendByte((id.length >> 8) & 0xFF);
		packet.appendByte(id.length & 0xFF);
		packet.append(id);
		packet.appendByte(1);
		packet.appendByte(14);
		ByteArray time = new ByteArray(Long.toString(UpdatedTime));
		packet.appendByte((time.length >> 8) & 0xFF);
		packet.appendByte(time.length & 0xFF);
		packet.append(time);
		packet.appendByte(1);
		packet.appendByte(25);
		ByteArray status = new ByteArray(Integer.toString(Status));
		packet.appendByte((status.length >> 8) & 0xFF);
		packet.appendByte(status.length & 0xFF);
		packet.append(status);

		// Byte 2 gets the high byte of dataLen and byte 3 the low byte. For example, a 300-byte
		// body gives 0x01 and 0x2C.
		int dataLen = packet.length - 4;
		packet.arr[2] = (byte)((dataLen >> 8) & 0xff);
		packet.arr[3] = (byte)(dataLen & 0xff);

		owner.client.sendToSmsServer(packet);
	}
}
