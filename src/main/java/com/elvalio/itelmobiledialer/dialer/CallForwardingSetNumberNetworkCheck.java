/*
 * Runnable that hands a connection timeout on the set-number screen to the activity's static
 * handler and shows a short network toast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class CallForwardingSetNumberNetworkCheck implements Runnable {
    final CallForwardingSetNumberActivity activity;

    CallForwardingSetNumberNetworkCheck(CallForwardingSetNumberActivity call_forwarding_set_number_activity) {
        activity = call_forwarding_set_number_activity;
    }

    @Override
    public final void run() {
        // Returns early once connected is set, so running this after a successful connection has
        // no effect.
        if (activity.connected) {
            return;
        }
        CallForwardingSetNumberActivity.onNetworkTimeout(activity);
        Toast.makeText(activity.getApplicationContext(), R.string.network_dialog_title, Toast.LENGTH_SHORT).show();
    }
}
