/*
 * Countdown that drives PIN verification for the email signup screen. While the activity is still
 * activating, each tick re-sends the pinverification request. Once activating is false, the resend
 * timer is cancelled and the invalid-password message is shown. Setting smsPending before showing
 * the message keeps later ticks and onFinish from showing it again.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.os.CountDownTimer;
import android.util.Log;

import com.elvalio.pbxdialer.R;

final class PinTimeoutTimer extends CountDownTimer {
    final EmailSignupActivity.OnActivateRunnable holder;

    PinTimeoutTimer(EmailSignupActivity.OnActivateRunnable holder) {
        // 20000 ms in total with a 2000 ms interval gives about ten ticks before onFinish.
        super(20000, 2000);

        this.holder = holder;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (this.holder.activity.activating) {
            this.holder.activity.broadcastToDialer("requesttype", "pinverification");
            Log.d("Signup", "Sending intent mesage to Service for pinverification");
        } else {
            this.holder.activity.resendTimer.cancel();
            if (!this.holder.activity.smsPending) {
                this.holder.activity.dismissSignUpProgressDialog();
                this.holder.activity.smsPending = true;
                this.holder.activity.dialogHelper.showMessageDialog(this.holder.activity.getString(R.string.invalid_password));
            }
        }
    }

    @Override
    public final void onFinish() {
        if (!this.holder.activity.smsPending) {
            this.holder.activity.dismissSignUpProgressDialog();
            this.holder.activity.smsPending = true;
            this.holder.activity.dialogHelper.showMessageDialog(this.holder.activity.getString(R.string.invalid_password));
        }
    }
}
