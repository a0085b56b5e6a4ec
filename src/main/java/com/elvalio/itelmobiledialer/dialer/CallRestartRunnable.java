/*
 * Posted by the codec receiver after it stops the encoder; running it asks the call screen to
 * create a new one.
 */
package com.elvalio.itelmobiledialer.dialer;

final class CallRestartRunnable implements Runnable {
    final VideoCodecReceiver receiver;

    CallRestartRunnable(VideoCodecReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.activity.createEncoder();
    }
}
