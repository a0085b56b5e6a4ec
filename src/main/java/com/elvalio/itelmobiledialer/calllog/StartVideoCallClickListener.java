/*
 * Sends a dialer broadcast carrying the command string startvideocall and the activity's number
 * through CallHistoryDetailsActivity.sendDialerBroadcast.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class StartVideoCallClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;

    StartVideoCallClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity) {
        this.activity = callHistoryDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // The number is read from the activity at click time.
        CallHistoryDetailsActivity.sendDialerBroadcast(this.activity, "startvideocall", this.activity.number);
    }
}
