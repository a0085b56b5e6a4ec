/*
 * Posted on the activity's handler by the inactivity timer. It slides the call frame down only if
 * the video toggle is checked and no touch has come within the task's delay.
 */
package com.elvalio.itelmobiledialer.dialer;

final class InactivityFadeRunnable implements Runnable {
    final InactivityTimerTask task;

    InactivityFadeRunnable(InactivityTimerTask inactivityTimerTask) {
        this.task = inactivityTimerTask;
    }

    @Override
    public final void run() {
        try {
            // For example, a last touch 3000 ms ago with the 5000 ms delay leaves the frame shown
            // until a later check.
            if (this.task.activity.videoToggle.isChecked() && System.currentTimeMillis() - task.activity.lastTouchTime >= this.task.delayMillis) {
                this.task.activity.callFrameContainer.startAnimation(this.task.activity.slideDownAnimation);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
