/*
 * Drives SignupActivityWithSMS after an email submit by polling its resendEnabled flag every 3
 * seconds over 30. Each tick logs the flag; while it is clear, the tick broadcasts a signup
 * request through sendServiceRequest. A set flag swaps submitLayout for confirmLayout and cancels
 * the timer, so onFinish never runs on that path. onFinish dismisses progress and shows its
 * failure dialog only if the flag is still clear.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.View;

import com.elvalio.pbxdialer.R;

/*
 * Every 3s, re-sends the signup request until the SMS acknowledgement arrives, then switches to
 * the confirm layout and stops. After 30s without an acknowledgement, shows the "Signup failed" dialog.
 */
final class SmsAckWaitTimer extends CountDownTimer
{
    final SignupActivityWithSMS.EmailSubmitRunnable owner;
    
    SmsAckWaitTimer(SignupActivityWithSMS.EmailSubmitRunnable owner)
    {
        super(30000, 3000);
        this.owner = owner;
    }
    
    @Override
    public final void onFinish()
    {
        owner.activity.dismissProgressDialog();

        // Checked again because the flag can be set after the final tick, and in that case no
        // failure dialog should appear.
        if (!owner.activity.resendEnabled)
        {
            try
            {
                new AlertDialog.Builder(owner.activity)
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.signup_failed)
                        .setMessage(R.string.signup_failed_new)
                        .setPositiveButton(R.string.ok_button, new DismissFailureDialogListener(this))
                        .show();
            }
            catch (Exception e)
            {
                // If showing the dialog throws, for example once the activity window is gone, the
                // trace is printed and the callback returns normally.
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public final void onTick(long millisUntilFinished)
    {
        owner.activity.logger.log("tick smsAckReceived = " + owner.activity.resendEnabled);

        if (owner.activity.resendEnabled)
        {
            owner.activity.hideProgressDialog();
            owner.activity.submitLayout.setVisibility(View.GONE);
            owner.activity.confirmLayout.setVisibility(View.VISIBLE);
            SignupActivityWithSMS.noOp();
            this.cancel();
        }
        else
        {
            SignupActivityWithSMS.sendServiceRequest(owner.activity, "requesttype", "signup");
        }
    }
}
