/*
 * Opens the call-forwarding number screen with isNumberexists set to false and waits for a result
 * under request code 0, the same code the edit listener uses.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

final class CallForwardingAddNumberListener implements View.OnClickListener {
    final CallForwardingActivity activity;

    CallForwardingAddNumberListener(CallForwardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, CallForwardingSetNumberActivity.class);
        intent.putExtra("isNumberexists", false);
        activity.startActivityForResult(intent, 0);
    }
}
