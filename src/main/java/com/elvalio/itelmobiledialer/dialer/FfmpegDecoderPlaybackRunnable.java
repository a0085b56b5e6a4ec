/*
 * Posted with a one-second delay by the codec receiver for the FFmpeg decoder action. It wraps the
 * player view's surface in a RenderingSurface and starts the player with the flag true, while the
 * MediaCodec runnable passes false.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

final class FfmpegDecoderPlaybackRunnable implements Runnable {
    final VideoCodecReceiver receiver;

    FfmpegDecoderPlaybackRunnable(VideoCodecReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        Log.d("VideoCallActivity", "startPlaying() called from receiver");
        receiver.activity.startPlayer(new RenderingSurface(receiver.activity.videoPlayerView.getHolder().getSurface(), receiver.activity), true);
    }
}
