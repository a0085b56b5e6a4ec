/*
 * Posted by CodecSwitchReceiver one second after the open_ffmpeg_decoder action. It restarts
 * remote playback on the remote view's surface with true as the startPlaying flag.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

final class RestartSoftwareDecoderRunnable implements Runnable {
    final CodecSwitchReceiver receiver;

    RestartSoftwareDecoderRunnable(CodecSwitchReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.activity.startPlaying(new RenderingSurface(receiver.activity.remotePlayerView.getHolder().getSurface(), receiver.activity), true);
    }
}
