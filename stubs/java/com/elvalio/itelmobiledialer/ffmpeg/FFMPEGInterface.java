// STAND-IN for the app's FFmpeg JNI binding (native library), which can't be had here: see below.
package com.elvalio.itelmobiledialer.ffmpeg;

import android.util.Log;

/**
 * STAND-IN for the app's FFmpeg native library (libffmpeg JNI), which can't be had here. It
 * keeps the encoder and decoder open/closed state the callers rely on, but produces no coded
 * data: encode reports "no output yet" (0 bytes) and decode reports "no picture" (0), as the real
 * codec does while it is still filling its pipeline. The MediaCodec path does the real coding.
 */
public final class FFMPEGInterface {
    private static final String TAG = "FFMPEGInterface";
    private static FFMPEGInterface instance;
    private boolean encoderOpen;
    private boolean decoderOpen;

    private FFMPEGInterface() {
    }

    public static synchronized FFMPEGInterface getInstance() {
        if (instance == null) {
            instance = new FFMPEGInterface();
        }
        return instance;
    }

    /** Opens the encoder for codec (2 = H.264) at the given size, frame rate and bit rate. */
    public synchronized void initencoder(int codec, int width, int height, int frameRate, int bitrate) {
        Log.w(TAG, "stand-in: no native encoder; frames will give no output");
        encoderOpen = true;
    }

    /** Encodes one frame into output; returns the number of bytes written, 0 when none. */
    public synchronized int encode(byte[] frame, int length, byte[] output, int width, int height) {
        return encoderOpen ? 0 : -1;
    }

    public synchronized void closeencoder() {
        encoderOpen = false;
    }

    /** Opens the decoder for codec (2 = H.264, 1 = H.263). */
    public synchronized void initdecoder(int codec, int width, int height) {
        Log.w(TAG, "stand-in: no native decoder; frames will give no picture");
        decoderOpen = true;
    }

    /**
     * Decodes one frame into ARGB pixels; size receives width and height. Returns 1 when a
     * picture was written, 0 when none, -1 when the decoder is closed.
     */
    public synchronized int decode(byte[] frame, int length, int[] pixels, int[] size) {
        return decoderOpen ? 0 : -1;
    }

    public synchronized void closedecoder() {
        decoderOpen = false;
    }
}
