package com.elvalio.itelmobiledialer.media;

public final class AudioCodec2 {
    public static AudioCodec2 instance;

    private AudioCodec2() {
    }

    public static synchronized AudioCodec2 getInstance() {
        if (instance == null) {
            instance = new AudioCodec2();
        }
        return instance;
    }

    public static int bytesToShorts(byte[] data, int offset, int length, short[] samples) {
        G711Codec.decodeMulaw(data, offset, length, samples);
        return length;
    }

    public static int shortsToBytes(short[] samples, int count, byte[] output) {
        G711Codec.encodeMulaw(samples, count, output);
        return 80;
    }
}
