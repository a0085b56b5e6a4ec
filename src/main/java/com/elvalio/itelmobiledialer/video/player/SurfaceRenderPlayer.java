package com.elvalio.itelmobiledialer.video.player;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.ffmpeg.FFMPEGInterface;

import java.util.concurrent.TimeUnit;

/**
 * Software decoder player: decodes queued frames with FFmpeg (H.264 for codec type 264, H.263
 * otherwise) into ARGB pictures and draws them onto the rendering surface.
 */
public final class SurfaceRenderPlayer extends VideoPlayer {
    private static final String TAG = "SurfaceRenderPlayer";

    public SurfaceRenderPlayer(int codecType, Context context) {
        super(codecType, context);
    }

    @Override
    public final void run() {
        FFMPEGInterface ffmpeg = FFMPEGInterface.getInstance();
        ffmpeg.initdecoder(sizeIndex == 264 ? 2 : 1, width, height);
        int[] pixels = new int[1920 * 1088];
        int[] size = new int[2];
        try {
            while (running) {
                DecodableFrame frame = frameQueue.poll(100, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    continue;
                }
                byte[] data = frame.getData();
                if (ffmpeg.decode(data, data.length, pixels, size) > 0 && renderingSurface != null) {
                    renderingSurface.render(pixels, size[0], size[1]);
                }
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "stopped");
        } finally {
            ffmpeg.closedecoder();
        }
    }
}
