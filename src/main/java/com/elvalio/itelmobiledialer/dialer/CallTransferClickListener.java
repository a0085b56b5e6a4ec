/*
 * Opens the contact picker from the in-call screen in single-selection mode, marks the request as
 * a call transfer, and passes the current call's id.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

final class CallTransferClickListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    CallTransferClickListener(CallFrameGUIActivity call_frame_guiactivity) {
        activity = call_frame_guiactivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, CallProgressingContactPickerActivity.class);
        intent.putExtra("multiple_selection", false);
        intent.putExtra("call_transfer", true);
        // The call id tells the picker which ongoing call is being transferred.
        intent.putExtra("callID", activity.callId);
        activity.startActivity(intent);
    }
}
