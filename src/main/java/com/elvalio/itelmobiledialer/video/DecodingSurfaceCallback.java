/*
 * Ties remote video playback to the life of the remote view's surface. When the surface is
 * created, it starts playback into a RenderingSurface that wraps that surface. When the surface is
 * destroyed, it stops the session and the player if the encoder has started. It then unregisters
 * the dialer receiver, releases the Wi-Fi lock, re-enables the keyguard and clears
 * VideoPlayer.running.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

final class DecodingSurfaceCallback implements SurfaceHolder.Callback {
    final VideoCallFrameActivity activity;

    DecodingSurfaceCallback(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i("VideoCallFrameActivity", "decodingCallback " + "surfaceCreated");
        // On API 17 and above it passes false. On API 16 and below it passes true, the same flag
        // RestartSoftwareDecoderRunnable passes after the software-decoder broadcast.
        if (Build.VERSION.SDK_INT > 16)
            activity.startPlaying(new RenderingSurface(activity.remotePlayerView.getHolder().getSurface(), activity), false);
        else
            activity.startPlaying(new RenderingSurface(activity.remotePlayerView.getHolder().getSurface(), activity), true);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("VideoCallFrameActivity", "decodingCallback " + "surfaceChanged");
        // Each surface change pushes the local preview back into the media overlay layer, so it
        // stays drawn above the remote video.
        VideoCallFrameActivity.localPreviewView.setZOrderMediaOverlay(true);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.w("VideoCallFrameActivity", "decodingCallback " + "surfaceDestroyed");
        // The session and player are stopped only once the static encoderStarted flag is set.
        // Otherwise they are left alone and the cleanup below still runs.
        if (VideoCallFrameActivity.encoderStarted) {
            activity.sessionController.stop("surfaceDestroyed");
            activity.videoPlayer.stop();
            activity.videoPlayer.reset();
        }
        // The receiver is removed through LocalBroadcastManager, so it must have been registered
        // there.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(activity.dialerReceiver);
        activity.releaseWifiLock();
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // A new keyguard lock is created just to call reenableKeyguard on it.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("MyApp");
        kl.reenableKeyguard();
        VideoPlayer.running = false;
    }
}
