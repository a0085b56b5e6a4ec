/*
 * Java side of a native Opus codec, which loads library `opus_codec` when the class is
 * initialised. Each instance opens a native handle numbered 0, 1, 2… in construction order, and
 * must call `release` to close it. The encode and decode calls lock on the class object, so all
 * instances serialize through one lock.
 */
package com.elvalio.itelmobiledialer.media;

public class OPUSInterface {

	private static final int BitRate = 2000;

	private static int instanceCount = 0;
	private int nativeHandle = 0;

	public OPUSInterface() {
		nativeHandle = instanceCount++;
		this.open(nativeHandle);
	}

	/**
	 * `chunkOffset` is passed as the native length argument and `streamPos` as the bitrate.
	 */
	public final int encodeFrame(short g711Data[], int chunkOffset, byte opusData[], int streamPos) {
		synchronized(OPUSInterface.class) {
			return this.encodeForBitrate(nativeHandle, g711Data, chunkOffset, opusData, streamPos);
		}
	}

	public final int decodeFrame(byte opusData[], int framesUnit, int dataLen, short g711Data[]) {
		synchronized(OPUSInterface.class) {
			// Decoding always passes the fixed `BitRate` of 2000 rather than any per-stream value.
			return this.decode(nativeHandle, opusData, framesUnit, dataLen, g711Data, BitRate);
		}
	}

	public final void release() {
		this.close(nativeHandle);
	}

	private native void open(int lable);
	private native int encode(int handle, short[] g711Bytes, int len, byte[] opusBytes);
	private native int encodeForBitrate(int handle, short[] g711Bytes, int len, byte[] opusBytes, int bitrate);
	private native void close(int handle);
	private native int decode(int handle, byte[] opusBytes, int offset, int len, short[] g711Bytes, int bitrate);
	static {
		System.loadLibrary("opus_codec");
	}	
}
