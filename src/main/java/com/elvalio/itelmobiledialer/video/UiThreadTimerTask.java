/*
 * Timer task that moves each tick onto the UI thread through runOnUiThread, so the animations
 * start on the thread that owns the views.
 */
package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

final class UiThreadTimerTask extends TimerTask {
    final VideoCallFrameActivity activity;

    UiThreadTimerTask(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new StartAnimationRunnable(this));
    }
}
