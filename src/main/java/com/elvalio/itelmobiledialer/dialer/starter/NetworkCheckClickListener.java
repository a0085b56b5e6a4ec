/*
 * Click handler that accepts the entered phone number only while a network connection exists. When
 * connected, it stores the number on the activity, posts the credential-saving runnable so it runs
 * after this click returns, then closes the dialog. When offline, it shows the network message and
 * leaves the dialog open for another try.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

final class NetworkCheckClickListener implements View.OnClickListener {
    final SignupActivityWithSMS activity;
    final String value;
    final Dialog dialog;

    NetworkCheckClickListener(SignupActivityWithSMS activity, String value, Dialog dialog) {
        this.activity = activity;
        this.value = value;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (DialerUtils.isNetworkConnected(this.activity)) {
            this.activity.phoneNumber = this.value;
            new Handler().post(this.activity.new SaveCredentialsRunnable());
            this.dialog.dismiss();
            return;
        }
        this.activity.toastHelper.showMessageDialog(this.activity.getString(R.string.network_dialog_content));
    }
}
