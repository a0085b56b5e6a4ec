/*
 * Dialog button handler that turns the address typed into emailField into a send intent, with the
 * invite subject and body taken from string resources.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.pbxdialer.R;

final class EmailInviteDialogListener implements DialogInterface.OnClickListener {

    final InviteFriendsActivity activity;
    final EditText emailField;

    EmailInviteDialogListener(InviteFriendsActivity a, EditText field) {
        activity = a;
        emailField = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String email = emailField.getText().toString();

        // An empty field does nothing; the text is not trimmed, so a field holding only spaces
        // still starts the intent.
        if (email.length() != 0) {
            final String[] emailArr = new String[]{email};
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("plain/text");
            intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.email_subject));
            intent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.email_content));
            // EXTRA_EMAIL takes a String array, which here holds only the typed address.
            intent.putExtra("android.intent.extra.EMAIL", emailArr);
            activity.startActivity(intent);
        }
    }

}
