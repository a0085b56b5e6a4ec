/*
 * Posted by CodecSwitchReceiver one second after the open_media_codec_decoder action. It restarts
 * remote playback on the remote view's surface with false as the startPlaying flag.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

final class RestartDecoderRunnable implements Runnable {
    final CodecSwitchReceiver receiver;

    RestartDecoderRunnable(CodecSwitchReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.activity.startPlaying(new RenderingSurface(receiver.activity.remotePlayerView.getHolder().getSurface(), receiver.activity), false);
    }
}
