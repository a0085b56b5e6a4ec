package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.VideoCrashNotifier;
import com.elvalio.itelmobiledialer.video.stream.packetizer.H264Packetizer;

/**
 * Hardware H.264 encoder. It converts and rotates YV12 preview frames into the codec's input
 * format, encodes them with the platform MediaCodec and queues the output NAL units for the
 * H264Packetizer. When the codec fails it asks the call screen to switch to the FFmpeg encoder.
 */
public final class MediaCodecH264Encoder extends MediaCodecEncoder {
    private static final String MIME = "video/avc";
    private final H264Packetizer packetizer;
    private byte[] sps;
    private int nalCounter;

    public MediaCodecH264Encoder(int width, int height, Context context) throws Exception {
        super(width, height, context, MIME, isTurned());
        packetizer = new H264Packetizer(nalQueue);
        streamTask = packetizer;
    }

    /** A quarter turn makes the encoded picture height wide and width tall. */
    private static boolean isTurned() {
        int rotation = CameraController.getRotation(VideoCrashNotifier.defaultPreviewMode, VideoCrashNotifier.frameCounter);
        return rotation == 90 || rotation == 270;
    }

    @Override
    void reportFailure(Exception e) {
        Log.e("MediaCodecH264Encoder", "encoding failed, switching to ffmpeg", e);
        VideoCallFrameActivity.sendOpenFfmpegEncoderBroadcast(context);
    }

    /**
     * Splits Annex B output at its start codes. Parameter sets go out once as they are and are
     * kept, with a 4-byte start code, for the packetizer to repeat before every IDR picture.
     */
    @Override
    void queueOutput(byte[] encoded, boolean config) throws InterruptedException {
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
}
