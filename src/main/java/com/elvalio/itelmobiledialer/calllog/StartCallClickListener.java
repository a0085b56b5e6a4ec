/*
 * Sends a dialer broadcast carrying the command string startcall and the activity's number through
 * CallHistoryDetailsActivity.sendDialerBroadcast.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class StartCallClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;

    StartCallClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity) {
        this.activity = callHistoryDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // The number is read from the activity at click time.
        CallHistoryDetailsActivity.sendDialerBroadcast(this.activity, "startcall", this.activity.number);
    }
}
