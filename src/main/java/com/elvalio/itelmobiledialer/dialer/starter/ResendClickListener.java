/*
 * Resend button handler: offline, it shows the network message and leaves the dialog open; online,
 * it stores the normalized phone number as currentEmail, clears the password field, queues
 * SaveEmailRunnable and dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

final class ResendClickListener implements View.OnClickListener {
    final EmailSignupActivity activity;
    final String phone;
    final Dialog dialog;

    ResendClickListener(final EmailSignupActivity activity, final String phone, final Dialog dialog) {
        super();
        this.activity = activity;
        this.phone = phone;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (!DialerUtils.isNetworkConnected(activity)) {
            activity.dialogHelper.showMessageDialog(activity.getString(R.string.network_dialog_content));
        } else {
            activity.currentEmail = DialerUtils.normalizeDialedNumber(phone);
            activity.signupPasswordField.setText("");
            // Posting defers the runnable until this click returns, so it sees the new
            // currentEmail and the emptied field.
            new Handler().post(activity.new SaveEmailRunnable());
            dialog.dismiss();
        }
    }
}
