/*
 * Debounces the first main-history request. While the FIRST_REQUEST_MADE preference is still
 * false, a history-request broadcast schedules FirstRequestDelayedTask on the activity's handler 5
 * s later.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FirstRequestReceiver extends BroadcastReceiver {
    final RootActivity activity;
    /**
     * The task currently waiting on the handler, kept so a newer broadcast can cancel it; null
     * before the first schedule.
     */
    private Runnable pendingTask;

    FirstRequestReceiver(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // History-received broadcasts fall through with no effect.
        if (!"GENERIC_HISTORY_RECEIVED_ACTION".equals(action)) {
            // The flag is set only when the delayed task runs. Each matching broadcast within the
            // 5 s delay therefore replaces the pending request.
            if ("INITIATE_IM_MAIN_HISTORY_REQUEST_ACTION".equals(action) && !this.activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getBoolean("FIRST_REQUEST_MADE", false)) {
                if (this.pendingTask != null) {
                    this.activity.handler.removeCallbacks(this.pendingTask);
                }
                this.pendingTask = new FirstRequestDelayedTask(this);
                this.activity.handler.postDelayed(this.pendingTask, 5000);
            }
        }
    }
}
