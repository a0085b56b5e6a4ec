/*
 * Opens the call-forwarding number screen to change an existing number, with isNumberexists set to
 * true. It shares request code 0 with the add listener, so both results come back under the same
 * code.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

final class CallForwardingEditNumberListener implements View.OnClickListener {
    final CallForwardingActivity activity;

    CallForwardingEditNumberListener(CallForwardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, CallForwardingSetNumberActivity.class);
        intent.putExtra("isNumberexists", true);
        activity.startActivityForResult(intent, 0);
    }
}
