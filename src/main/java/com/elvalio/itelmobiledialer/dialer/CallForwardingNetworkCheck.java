/*
 * Runnable that checks whether the call-forwarding screen has connected. If it has not, the
 * timeout goes to the activity's static handler and then a short network toast is shown.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class CallForwardingNetworkCheck implements Runnable {
    final CallForwardingActivity activity;

    CallForwardingNetworkCheck(CallForwardingActivity call_forwarding_activity) {
        activity = call_forwarding_activity;
    }

    @Override
    public final void run() {
        if (activity.connected) {
            return;
        }
        CallForwardingActivity.onNetworkTimeout(activity);
        Toast.makeText(activity.getApplicationContext(), R.string.network_dialog_title, Toast.LENGTH_SHORT).show();
    }
}
