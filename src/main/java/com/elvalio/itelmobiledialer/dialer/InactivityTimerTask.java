/*
 * Timer task that, each time it fires, posts an inactivity check to the activity's handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import java.util.TimerTask;

final class InactivityTimerTask extends TimerTask {
    final CallFrameGUIActivity activity;
    /**
     * Idle time in milliseconds that must pass since the last touch before the frame is hidden.
     */
    final long delayMillis = 5000;

    InactivityTimerTask(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void run() {
        this.activity.handler.post(new InactivityFadeRunnable(this));
    }
}
