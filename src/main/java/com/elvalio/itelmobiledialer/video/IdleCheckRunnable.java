/*
 * Runs on the activity's main handler. It starts the slide animations for the controls and the
 * duration bar only when no tap has come for at least timeoutMillis.
 */
package com.elvalio.itelmobiledialer.video;

final class IdleCheckRunnable implements Runnable {
    final IdleTimerTask idleTask;

    IdleCheckRunnable(IdleTimerTask idleTask) {
        this.idleTask = idleTask;
    }

    @Override
    public final void run() {
        // With the 5000 ms timeout, a last tap 4000 ms ago does nothing and one 5000 ms ago starts
        // the animations.
        if (System.currentTimeMillis() - idleTask.activity.lastTapTime >= idleTask.timeoutMillis) {
            idleTask.activity.controlsLayout.startAnimation(idleTask.activity.buttonsSlideDown);
            idleTask.activity.durationLayout.startAnimation(idleTask.activity.durationSlideUp);
        }
    }
}
