/*
 * Runs on the UI thread for the fade-out timer and starts the slide-down animation on the
 * activity's call frame container.
 */
package com.elvalio.itelmobiledialer.dialer;

final class FadeOutStartRunnable implements Runnable {
    final FadeOutTimerTask task;

    FadeOutStartRunnable(FadeOutTimerTask fadeOutTimerTask) {
        this.task = fadeOutTimerTask;
    }

    @Override
    public final void run() {
        this.task.activity.callFrameContainer.startAnimation(this.task.activity.slideDownAnimation);
    }
}
