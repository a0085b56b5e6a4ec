/*
 * Posted with a one-second delay by the codec receiver for the MediaCodec decoder action. It
 * starts the player on the video view's surface with the flag false.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

final class MediaCodecPlaybackRunnable implements Runnable {
    final VideoCodecReceiver receiver;

    MediaCodecPlaybackRunnable(VideoCodecReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.activity.startPlayer(new RenderingSurface(receiver.activity.videoPlayerView.getHolder().getSurface(), receiver.activity), false);
    }
}
