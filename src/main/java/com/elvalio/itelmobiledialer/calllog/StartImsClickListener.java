/*
 * Sends a dialer broadcast carrying the command string startims and the activity's number through
 * CallHistoryDetailsActivity.sendDialerBroadcast.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class StartImsClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;

    StartImsClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity) {
        this.activity = callHistoryDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // The number is read from the activity at click time.
        CallHistoryDetailsActivity.sendDialerBroadcast(this.activity, "startims", this.activity.number);
    }
}
