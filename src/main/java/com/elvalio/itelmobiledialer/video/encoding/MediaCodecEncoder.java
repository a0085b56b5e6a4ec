package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.nio.ByteBuffer;

/**
 * Base of the encoders that run on the platform MediaCodec: it converts each preview frame into
 * the codec's input format, encodes it and hands every output buffer to the subclass. The first
 * failure stops the encoding and is reported once.
 */
abstract class MediaCodecEncoder extends Encoder {
    private final MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private boolean failed;

    /** Starts a codec of type mime; turned swaps the encoded picture's width and height. */
    MediaCodecEncoder(int width, int height, Context context, String mime, boolean turned) throws Exception {
        super(width, height, context);
        int colorFormat = ColorFormatAndRotationHandler.findColorFormat(mime);
        ColorFormatAndRotationHandler.setColorFormat(colorFormat);
        ColorFormatAndRotationHandler.setFrameSize(width, height);
        int frameSize = width * height * 3 / 2;
        convertedFrame = new byte[frameSize];
        rotatedFrame = new byte[frameSize];

        MediaFormat format = MediaFormat.createVideoFormat(mime, turned ? height : width, turned ? width : height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(mime);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            codec.release();
            throw e;
        }
        started = true;
        initialized = true;
    }

    @Override
    public final void encodeFrame(byte[] data) {
        if (!started || failed) {
            return;
        }
        try {
            ColorFormatAndRotationHandler.processFrame(data, convertedFrame, rotatedFrame);
            int input = codec.dequeueInputBuffer(10000);
            if (input >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(input);
                buffer.clear();
                int length = Math.min(rotatedFrame.length, buffer.remaining());
                buffer.put(rotatedFrame, 0, length);
                codec.queueInputBuffer(input, 0, length, System.nanoTime() / 1000 - timestamp, 0);
            }
            int output;
            while ((output = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(output);
                byte[] encoded = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(encoded, 0, info.size);
                codec.releaseOutputBuffer(output, false);
                queueOutput(encoded, (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0);
            }
        } catch (Exception e) {
            failed = true;
            reportFailure(e);
        }
    }

    /** Queues one output buffer of the codec for the packetizer; config when it holds codec setup. */
    abstract void queueOutput(byte[] encoded, boolean config) throws InterruptedException;

    /** Tells the call screen that encoding stopped with e. */
    abstract void reportFailure(Exception e);

    @Override
    public final void flush() {
        if (started) {
            codec.flush();
        }
    }

    @Override
    public final void release() {
        if (!initialized) {
            return;
        }
        initialized = false;
        started = false;
        try {
            codec.stop();
        } catch (IllegalStateException e) {
            Log.w(getClass().getSimpleName(), "stop", e);
        }
        codec.release();
    }
}
