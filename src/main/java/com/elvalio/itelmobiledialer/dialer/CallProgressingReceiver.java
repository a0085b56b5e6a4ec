/*
 * Broadcast receiver for the contact picker shown during a call. One action closes the screen.
 * Another carries the call's display duration, which is formatted into the touch-to-return label.
 * Any other action is ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.pbxdialer.R;

final class CallProgressingReceiver extends BroadcastReceiver {
    final CallProgressingContactPickerActivity activity;

    CallProgressingReceiver(CallProgressingContactPickerActivity callProgressingContactPickerActivity) {
        this.activity = callProgressingContactPickerActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("CALL_PROGRESSING_PAGE_FINISH_INTENT".equals(action)) {
            this.activity.finish();
        } else if ("com.elvalio.dialer.broadcastfromdialer".equals(action)) {
            String stringExtra = intent.getStringExtra("display_duration");
            // The label may not be bound yet, and an intent without the extra would otherwise put
            // the text null into the label.
            if (this.activity.callDurationText != null && stringExtra != null) {
                this.activity.callDurationText.setText(String.format(this.activity.getString(R.string.touch_to_return_to_call), new Object[]{stringExtra}));
            }
        }
    }
}
