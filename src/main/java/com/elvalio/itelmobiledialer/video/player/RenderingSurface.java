package com.elvalio.itelmobiledialer.video.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The surface remote video is shown on. A hardware decoder renders into it directly; decoded
 * ARGB pictures are drawn onto it scaled to fit. A change of picture size is broadcast as
 * "resize_video_player" so the call screen can size its view to the picture.
 */
public final class RenderingSurface {
    private final Surface surface;
    private final Context context;
    private int pictureWidth;
    private int pictureHeight;
    private Bitmap bitmap;

    public RenderingSurface(Surface surface, Context context) {
        this.surface = surface;
        this.context = context;
    }

    public final Surface getSurface() {
        return surface;
    }

    public final void onPictureSize(int width, int height) {
        if (width == pictureWidth && height == pictureHeight) {
            return;
        }
        pictureWidth = width;
        pictureHeight = height;
        Intent intent = new Intent("resize_video_player");
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Draws one width x height ARGB picture over the whole surface. */
    public final void render(int[] pixels, int width, int height) {
        if (surface == null || !surface.isValid()) {
            return;
        }
        onPictureSize(width, height);
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }
}
