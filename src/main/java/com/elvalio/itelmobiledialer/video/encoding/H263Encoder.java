package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.stream.packetizer.H263Packetizer;

/**
 * H.263+ encoder for the 2631998 video codec. It converts preview frames into the codec's input
 * format, encodes each with the platform MediaCodec and queues every output picture whole for
 * the H263Packetizer.
 */
public final class H263Encoder extends MediaCodecEncoder {
    private static final String MIME = "video/3gpp";
    private int frameCounter;

    public H263Encoder(int width, int height, Context context) throws Exception {
        super(width, height, context, MIME, false);
        streamTask = new H263Packetizer(nalQueue);
    }

    @Override
    void queueOutput(byte[] encoded, boolean config) throws InterruptedException {
        EncodedFrame frame = new EncodedFrame(frameCounter++);
        frame.data = encoded;
        frame.timestamp = System.currentTimeMillis();
        frame.valid = true;
        frame.marked = true;
        nalQueue.put(frame);
    }

    @Override
    void reportFailure(Exception e) {
        Log.e("H263Encoder", "encoding failed", e);
        VideoCallFrameActivity.sendVideoCrashBroadcast(context, "H.263 encoder failed");
    }
}
