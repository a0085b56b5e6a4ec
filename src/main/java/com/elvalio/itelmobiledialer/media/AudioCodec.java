/*
 * Static facade that fixes the G.711 coder to its A-law variant. `encode` always converts 80
 * samples and returns 80 as the byte count. `decode` converts `dataLen` bytes and returns that
 * same length.
 */
package com.elvalio.itelmobiledialer.media;

public final class AudioCodec {
	
	private AudioCodec() { }
	public static AudioCodec instance = null;
	public static synchronized AudioCodec getInstance() {
        if (instance == null) {
            instance = new AudioCodec();
        }
        return instance;
    }
	
	public static int encode(short pcmData[], int chunkOffset, byte g711Data[]) {
		G711Codec.encodeAlaw(pcmData, chunkOffset, g711Data);
		return 80;
	}
	
	public static int decode(byte g711Data[], int framesUnit, int dataLen, short pcmData[]) {
		G711Codec.decodeAlaw(g711Data, framesUnit, dataLen, pcmData);
		return dataLen;
	}
}
