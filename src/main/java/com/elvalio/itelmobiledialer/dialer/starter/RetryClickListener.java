/*
 * Dialog button handler that retries the IMEI SMS by posting a RetryRunnable, so the send runs
 * after the click callback returns rather than inside it.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;
import android.os.Handler;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final SignupActivityWithSMS activity;

    RetryClickListener(SignupActivityWithSMS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new Handler().post(new RetryRunnable(this));
    }
}
