package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.stream.packetizer.H263Packetizer;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * H.263+ encoder for the 2631998 video codec. It converts preview frames into the codec's input
 * format, encodes each with the platform MediaCodec and queues every output picture whole for
 * the H263Packetizer.
 */
public final class H263Encoder extends Encoder {
    private static final String MIME = "video/3gpp";
    private final MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int frameCounter;
    private boolean failed;

    public H263Encoder(int width, int height, Context context) throws Exception {
        super(width, height, context);
        nalQueue = new ArrayBlockingQueue<EncodedFrame>(100);
        streamTask = new H263Packetizer(nalQueue);

        int colorFormat = ColorFormatAndRotationHandler.findColorFormat(MIME);
        ColorFormatAndRotationHandler.setColorFormat(colorFormat);
        ColorFormatAndRotationHandler.setFrameSize(width, height);
        convertedFrame = new byte[width * height * 3 / 2];
        rotatedFrame = new byte[width * height * 3 / 2];

        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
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
                EncodedFrame frame = new EncodedFrame(frameCounter++);
                frame.data = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(frame.data, 0, info.size);
                codec.releaseOutputBuffer(output, false);
                frame.timestamp = System.currentTimeMillis();
                frame.valid = true;
                frame.marked = true;
                nalQueue.put(frame);
            }
        } catch (Exception e) {
            Log.e("H263Encoder", "encoding failed", e);
            failed = true;
            VideoCallFrameActivity.sendVideoCrashBroadcast(context, "H.263 encoder failed");
        }
    }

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
            Log.w("H263Encoder", "stop", e);
        }
        codec.release();
    }
}
