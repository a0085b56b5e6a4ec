/*
 * Timer task that fires on a Timer thread, so it hands the call frame's slide-down to the UI
 * thread through runOnUiThread.
 */
package com.elvalio.itelmobiledialer.dialer;

import java.util.TimerTask;

final class FadeOutTimerTask extends TimerTask {
    final CallFrameGUIActivity activity;

    FadeOutTimerTask(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(new FadeOutStartRunnable(this));
    }
}
