/*
 * Resend handler for SMSResendDialog. Without a network connection it shows a no-data alert and
 * leaves the dialog open. Otherwise it loads the message stored for the dialog's callerId, sends
 * its number and content again, and closes.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

import com.elvalio.itelmobiledialer.database.SmsRecord;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

final class ResendClickListener implements View.OnClickListener {
    final SMSResendDialog dialog;

    ResendClickListener(final SMSResendDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (!DialerUtils.isNetworkConnected(dialog)) {
            SMSResendDialog.showInsertAlert(dialog, dialog.getString(R.string.no_data_connection));
            return;
        }

        SmsRecord b = DataHelper.getInstance(dialog).getMessageByCallerId(dialog.callerId);

        SMSResendDialog.sendSMS(dialog, b.number, b.content);

        dialog.finish();
    }

}
