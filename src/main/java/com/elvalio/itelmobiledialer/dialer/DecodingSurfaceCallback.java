/*
 * Binds the remote video player to its surface view. When the surface appears, a RenderingSurface
 * wraps the player view's surface and the activity starts the player, passing true as the second
 * argument only on API 16 and below. When the surface goes away, VideoPlayer.running is cleared.
 * The controller and player are also stopped and reset, but only if VideoCrashNotifier.isCrashed
 * is set. Each surface change re-stacks the views so the camera preview is drawn over the player.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.VideoCrashNotifier;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

final class DecodingSurfaceCallback implements SurfaceHolder.Callback {

    DecodingSurfaceCallback(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    final CallFrameGUIActivity activity;

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i("VideoCallActivity", "decodingCallback surfaceCreated");

        if (Build.VERSION.SDK_INT > 16) //android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
            RenderingSurface rs = new RenderingSurface(activity.videoPlayerView.getHolder().getSurface(), activity);
            activity.startPlayer(rs, false);
        } else {
            RenderingSurface rs = new RenderingSurface(activity.videoPlayerView.getHolder().getSurface(), activity);
            activity.startPlayer(rs, true);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d("VideoCallActivity", "decodingCallback surfaceChanged");
        activity.cameraPreview.setZOrderMediaOverlay(true);
        activity.videoPlayerView.setZOrderMediaOverlay(false);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.w("VideoCallActivity", "decodingCallback surfaceDestroyed");
        if (VideoCrashNotifier.isCrashed) {
            activity.videoController.stop("surfaceDestroyed callframeguiactivity");
            activity.videoPlayer.stop();
            activity.videoPlayer.reset();
        }
        // running is cleared on every destroy, whether or not the crash branch above ran.
        VideoPlayer.running = false;
    }
}
