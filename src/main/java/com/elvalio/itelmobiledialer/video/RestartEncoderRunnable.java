/*
 * Posted by CodecSwitchReceiver one second after the open_ffmpeg_encoder action. It releases the
 * decoder and the encoder and builds a new encoder. It then restarts the camera preview at the
 * codec size.
 */
package com.elvalio.itelmobiledialer.video;

final class RestartEncoderRunnable implements Runnable {
    final CodecSwitchReceiver receiver;

    RestartEncoderRunnable(CodecSwitchReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.activity.releaseDecoder();
        receiver.activity.releaseEncoder();
        receiver.activity.encoder = receiver.activity.createEncoder();
        // The rotation is read again, so the restarted preview matches the display as it is now,
        // not as it was at surface creation.
        VideoCrashNotifier.frameCounter = receiver.activity.getWindowManager().getDefaultDisplay().getRotation();
        receiver.activity.previewController.restartPreview(VideoCrashNotifier.frameCounter, receiver.activity.codecWidth, receiver.activity.codecHeight);
    }
}
