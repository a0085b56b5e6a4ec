/*
 * Timer task that passes each tick to mainHandler as an IdleCheckRunnable. The Timer thread must
 * not touch the views itself.
 */
package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

final class IdleTimerTask extends TimerTask {
    /**
     * Idle threshold in milliseconds, read by IdleCheckRunnable.
     */
    final long timeoutMillis = 5000L;
    final VideoCallFrameActivity activity;

    IdleTimerTask(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.mainHandler.post(new IdleCheckRunnable(this));
    }
}
