/*
 * Countdown of 30 seconds, ticking every 3, that repeats the email signup request until otpSent is
 * set. The first tick that sees otpSent closes the progress dialog, shows the password page and
 * cancels the timer, so onFinish does not run. If time runs out first, a signup-failed alert is
 * shown instead.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.AlertDialog;
import android.os.CountDownTimer;

import com.elvalio.pbxdialer.R;

final class SignupTimeoutTimer extends CountDownTimer {
    final EmailSignupActivity.SaveEmailRunnable holder;

    SignupTimeoutTimer(EmailSignupActivity.SaveEmailRunnable holder) {
        super(30000, 3000);

        this.holder = holder;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        this.holder.activity.logger.log("tick smsAckReceived = " + this.holder.activity.otpSent);
        if (!this.holder.activity.otpSent) {
            this.holder.activity.broadcastToDialer("requesttype", "signup");
        } else {
            this.holder.activity.dismissProgressDialog();
            this.holder.activity.showEnterPasswordPage();
            this.cancel();
        }
    }

    @Override
    public final void onFinish() {
        this.holder.activity.dismissProgressDialog();
        // The flag is checked again here because it can be set between the last tick and the
        // finish.
        if (!this.holder.activity.otpSent) {
            try {
                new AlertDialog.Builder(this.holder.activity).setIcon(R.drawable.icon).setTitle(R.string.signup_failed).setMessage(R.string.signup_failed_new).setPositiveButton(R.string.ok_button, new SignupFailedDismissListener(this)).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
