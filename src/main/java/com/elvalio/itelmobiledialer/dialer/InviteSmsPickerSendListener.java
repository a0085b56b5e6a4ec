package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

/**
 * Send button of the SMS picker.
 */
final class InviteSmsPickerSendListener implements View.OnClickListener {

    final InviteSMSContactPickerActivity activity;

    InviteSmsPickerSendListener(InviteSMSContactPickerActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        // With no contact selected, only a toast is shown. With at least one, the work passes to
        // confirmSend.
        if (activity.selectedContacts.size() > 0) {
            InviteSMSContactPickerActivity.confirmSend(activity);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.please_select_at_least_one_contact), Toast.LENGTH_SHORT).show();
        }
    }

}
