/*
 * Save button handler for the call-forwarding number screen. It reads the typed number and then
 * either runs the activity's prepare, save and finish steps in that order, or shows a dialog
 * asking for a number.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

import com.elvalio.pbxdialer.R;

final class CallForwardingSaveListener implements View.OnClickListener {
    final CallForwardingSetNumberActivity activity;

    CallForwardingSaveListener(CallForwardingSetNumberActivity call_forwarding_set_number_activity) {
        activity = call_forwarding_set_number_activity;
    }

    @Override
    public final void onClick(View view) {
        String s = activity.numberInput.getText().toString();
        // Only an empty field is rejected. Any other text, even spaces alone, is passed on
        // unchanged.
        if (s.length() > 0) {
            CallForwardingSetNumberActivity.prepareSave(activity);
            CallForwardingSetNumberActivity.saveNumber(activity, s);
            CallForwardingSetNumberActivity.finishSave(activity);
            return;
        } else {
            activity.alertHelper.showMessageDialog(activity.getString(R.string.call_forwarding_insert_a_number));
            return;
        }
    }
}
