/*
 * Closes the call-forwarding screen on click by finishing the activity this listener was created
 * with.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class CallForwardingCloseListener implements View.OnClickListener {
    final CallForwardingActivity activity;

    CallForwardingCloseListener(CallForwardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
