/*
 * Run on the UI thread by UiThreadTimerTask. It starts the controls and duration slide animations
 * with no idle check, unlike IdleCheckRunnable.
 */
package com.elvalio.itelmobiledialer.video;

final class StartAnimationRunnable implements Runnable {
    final UiThreadTimerTask timerTask;

    StartAnimationRunnable(UiThreadTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public final void run() {
        timerTask.activity.controlsLayout.startAnimation(timerTask.activity.buttonsSlideDown);
        timerTask.activity.durationLayout.startAnimation(timerTask.activity.durationSlideUp);
    }
}
