/*
 * Carries one received audio packet from MediaReceiver to MediaDataPlayer. MediaReceiver fills the
 * byte buffer and sets the offset, length, codec and sequence fields, and MediaDataPlayer decodes
 * the payload using those fields.
 */
package com.elvalio.itelmobiledialer.media;

public final class JitterPacket {

	/**
	 * Sized once in the constructor; setLength changes only the length field and never resizes
	 * this array.
	 */
	private byte[] data;
	private int payloadLength = 0;
	private int payloadOffset = 0;
	private int headerOffset = 0;
	/**
	 * Codec 18 and sequence -1 stay in place until a caller sets them.
	 */
	private int codecType = 18;
	private int sequenceNumber = -1;
	private int length;

	public JitterPacket(int length) {
		this.length = length;
		data = new byte[this.length];
	}

	public final int getSequenceNumber() {
		return sequenceNumber;
	}

	public final void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public final void setLength(int length) {
		this.length = length;
	}

	public final byte[] getData() {
		return data;
	}

	public final int getPayloadLength() {
		return payloadLength;
	}

	public final void setPayloadLength(int payloadLength) {
		this.payloadLength = payloadLength;
	}

	public final int getPayloadOffset() {
		return payloadOffset;
	}

	public final void setPayloadOffset(int payloadOffset) {
		this.payloadOffset = payloadOffset;
	}

	public final int getHeaderOffset() {
		return headerOffset;
	}

	public final void setHeaderOffset(int headerOffset) {
		this.headerOffset = headerOffset;
	}

	public final int getCodecType() {
		return codecType;
	}

	public final void setCodecType(int codecType) {
		this.codecType = codecType;
	}

}
