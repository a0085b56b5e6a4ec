/*
 * Dialog button handler that packs the typed number and the invite text into an in-app broadcast
 * for whatever receiver handles this action.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.pbxdialer.R;

final class SmsInviteDialogListener implements DialogInterface.OnClickListener {

    final InviteFriendsActivity activity;
    final EditText numberField;

    SmsInviteDialogListener(InviteFriendsActivity a, EditText field) {
        activity = a;
        numberField = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String number = numberField.getText().toString();

        // An empty field sends nothing, and the text is not trimmed.
        if (number.length() != 0) {
            final String[] numberArr = new String[]{number};
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            // The sendsms key carries an empty string, the recipient goes under to1 as a
            // one-element array, and compose holds the message text.
            intent.putExtra("sendsms", "");
            intent.putExtra("to1", numberArr);
            intent.putExtra("compose", activity.getString(R.string.sms_content));

            // LocalBroadcastManager delivers the intent only to receivers registered with it
            // inside this process.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

}
