/*
 * Countdown of 30 seconds, ticking every 3, that waits for the one-time code during email signup.
 * Until otpSent is set, each tick re-broadcasts the signup request. If time runs out with the code
 * still unsent, the progress dialog closes and a signup-failed alert appears.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.AlertDialog;
import android.os.CountDownTimer;

import com.elvalio.pbxdialer.R;

final class SignupRetryTimer extends CountDownTimer {
    final EmailSignupActivity.SaveDigitsRunnable holder;

    SignupRetryTimer(EmailSignupActivity.SaveDigitsRunnable holder) {
        super(30000, 3000);

        this.holder = holder;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (!this.holder.activity.otpSent) {
            this.holder.activity.broadcastToDialer("requesttype", "signup");

        } else {
            // Nothing cancels this timer here, so each later tick repeats these two calls until
            // onFinish.
            this.holder.activity.showEnterPasswordPage();
            this.holder.activity.dismissProgressDialog();
        }
    }

    @Override
    public final void onFinish() {
        this.holder.activity.dismissProgressDialog();
        if (!this.holder.activity.otpSent) {
            try {
                new AlertDialog.Builder(this.holder.activity).setIcon(R.drawable.icon).setTitle(R.string.signup_failed).setMessage(R.string.signup_failed_new).setPositiveButton(R.string.ok_button, new SignupRetryDismissListener(this)).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
