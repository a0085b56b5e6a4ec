/*
 * Converts between G.711 mu-law bytes and 16-bit samples by delegating to G711Codec, with a lazily
 * created shared instance.
 */
package com.elvalio.itelmobiledialer.media;

public final class MuLawAudioCodec {
    public static MuLawAudioCodec instance;

    private MuLawAudioCodec() {
    }

    /**
     * Synchronized so two threads calling first cannot each construct an instance.
     */
    public static synchronized MuLawAudioCodec getInstance() {
        if (instance == null) {
            instance = new MuLawAudioCodec();
        }
        return instance;
    }

    public static int bytesToShorts(byte[] data, int offset, int length, short[] samples) {
        G711Codec.decodeMulaw(data, offset, length, samples);
        // Mu-law uses one byte per sample, so length is also the sample count.
        return length;
    }

    public static int shortsToBytes(short[] samples, int count, byte[] output) {
        G711Codec.encodeMulaw(samples, count, output);
        return 80;
    }
}
