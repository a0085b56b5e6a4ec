package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.VideoCrashNotifier;
import com.elvalio.itelmobiledialer.video.stream.packetizer.H264Packetizer;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Hardware H.264 encoder. It converts and rotates YV12 preview frames into the codec's input
 * format, encodes them with the platform MediaCodec and queues the output NAL units for the
 * H264Packetizer. When the codec fails it asks the call screen to switch to the FFmpeg encoder.
 */
public final class MediaCodecH264Encoder extends Encoder {
    private static final String MIME = "video/avc";
    private final MediaCodec codec;
    private final H264Packetizer packetizer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private byte[] sps;
    private int nalCounter;
    private boolean failed;

    public MediaCodecH264Encoder(int width, int height, Context context) throws Exception {
        super(width, height, context);
        nalQueue = new ArrayBlockingQueue<EncodedFrame>(100);
        packetizer = new H264Packetizer(nalQueue);
        streamTask = packetizer;

        int colorFormat = ColorFormatAndRotationHandler.findColorFormat(MIME);
        ColorFormatAndRotationHandler.setColorFormat(colorFormat);
        ColorFormatAndRotationHandler.setFrameSize(width, height);
        int frameSize = width * height * 3 / 2;
        convertedFrame = new byte[frameSize];
        rotatedFrame = new byte[frameSize];

        // A quarter turn makes the encoded picture height wide and width tall.
        int rotation = CameraController.getRotation(VideoCrashNotifier.defaultPreviewMode, VideoCrashNotifier.frameCounter);
        boolean turned = rotation == 90 || rotation == 270;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, turned ? height : width, turned ? width : height);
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
            drain();
        } catch (Exception e) {
            Log.e("MediaCodecH264Encoder", "encoding failed, switching to ffmpeg", e);
            failed = true;
            VideoCallFrameActivity.sendOpenFfmpegEncoderBroadcast(context);
        }
    }

    private void drain() throws InterruptedException {
        int output;
        while ((output = codec.dequeueOutputBuffer(info, 0)) >= 0) {
            ByteBuffer buffer = codec.getOutputBuffer(output);
            byte[] encoded = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(encoded, 0, info.size);
            codec.releaseOutputBuffer(output, false);
            queueNalUnits(encoded, (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0);
        }
    }

    /**
     * Splits Annex B output at its start codes. Parameter sets go out once as they are and are
     * kept, with a 4-byte start code, for the packetizer to repeat before every IDR picture.
     */
    private void queueNalUnits(byte[] encoded, boolean config) throws InterruptedException {
        int start = nextUnit(encoded, 0);
        while (start >= 0 && start < encoded.length) {
            int next = nextUnit(encoded, start);
            int end = next < 0 ? encoded.length : next - startCodeLength(encoded, next);
            EncodedFrame frame = new EncodedFrame(nalCounter++);
            frame.data = new byte[end - start];
            System.arraycopy(encoded, start, frame.data, 0, frame.data.length);
            frame.timestamp = System.currentTimeMillis();
            frame.valid = true;
            int type = frame.data.length > 0 ? frame.data[0] & 0x1f : 0;
            if (config || type == 7 || type == 8) {
                frame.singleNalu = true;
                if (type == 7) {
                    sps = withStartCode(frame.data);
                } else if (type == 8 && sps != null) {
                    packetizer.setSpsPps(sps, withStartCode(frame.data));
                }
            } else {
                frame.marked = next < 0;
            }
            nalQueue.put(frame);
            start = next;
        }
    }

    /** Offset just after the next 00 00 01 at or after from, or -1. */
    private static int nextUnit(byte[] data, int from) {
        for (int i = from; i + 2 < data.length; i++) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                return i + 3;
            }
        }
        return -1;
    }

    private static int startCodeLength(byte[] data, int unitStart) {
        return unitStart >= 4 && data[unitStart - 4] == 0 ? 4 : 3;
    }

    private static byte[] withStartCode(byte[] nal) {
        byte[] result = new byte[nal.length + 4];
        result[3] = 1;
        System.arraycopy(nal, 0, result, 4, nal.length);
        return result;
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
            Log.w("MediaCodecH264Encoder", "stop", e);
        }
        codec.release();
    }
}
