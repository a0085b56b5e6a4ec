package com.elvalio.itelmobiledialer.media;

/**
 * Stand-in for the native G.729 decoder (payload 18, 10-byte frames): no served package decodes
 * G.729, so each 10-byte frame gives 80 samples of silence and the call keeps its timing.
 */
public final class AudioInterface {
    private static AudioInterface instance;

    private AudioInterface() {
    }

    public static synchronized AudioInterface getInstance() {
        if (instance == null) {
            instance = new AudioInterface();
        }
        return instance;
    }

    /** Decodes length bytes at offset into pcm from pcmOffset; returns the sample count. */
    public final int decode(byte[] data, int offset, int length, short[] pcm, int pcmOffset) {
        int samples = Math.min((length / 10) * 80, Math.max(0, pcm.length - pcmOffset));
        java.util.Arrays.fill(pcm, pcmOffset, pcmOffset + samples, (short) 0);
        return samples;
    }
}
