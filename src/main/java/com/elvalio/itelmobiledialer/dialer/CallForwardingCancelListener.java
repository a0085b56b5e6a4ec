/*
 * Closes the call-forwarding number screen when cancel is clicked and does not save the number
 * that was typed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class CallForwardingCancelListener implements View.OnClickListener {
    final CallForwardingSetNumberActivity activity;

    CallForwardingCancelListener(CallForwardingSetNumberActivity call_forwarding_set_number_activity) {
        activity = call_forwarding_set_number_activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
