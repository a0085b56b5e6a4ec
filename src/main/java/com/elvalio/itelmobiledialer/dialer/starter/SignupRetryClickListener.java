/*
 * Retries email signup from a dialog. With no network connection, it only shows the network
 * message and leaves the dialog open. Otherwise it stores the normalized number on the activity,
 * clears the password field, posts an EmailSubmitRunnable to a new Handler and closes the dialog.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

final class SignupRetryClickListener implements View.OnClickListener
{
    final SignupActivityWithSMS activity;
    final Dialog dialog;
    final String number;
    
    SignupRetryClickListener(SignupActivityWithSMS activity, String number, Dialog dialog)
    {
        this.activity = activity;
        this.number = number;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        if (!DialerUtils.isNetworkConnected(activity)) {
            activity.toastHelper.showMessageDialog(activity.getString(R.string.network_dialog_content));
        } else {
            activity.phoneNumber = DialerUtils.normalizeDialedNumber(number);
            activity.passwordField.setText("");
            new Handler().post(activity.new EmailSubmitRunnable());
            this.dialog.dismiss();
        }
    }
}
