/*
 * Polls like SmsAckWaitTimer, but is owned by SaveCredentialsRunnable and writes no per-tick log.
 * It reads resendEnabled on SignupActivityWithSMS and sends signup requests through
 * sendServiceRequest while the flag is clear. On the first tick that finds the flag set, it swaps
 * submitLayout for confirmLayout and cancels itself, which also stops onFinish. Unlike
 * SmsAckWaitTimer, that switch dismisses the progress dialog rather than hiding it.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.View;

import com.elvalio.pbxdialer.R;

/* Every 3s, re-sends the signup request until resendEnabled is set, then hides the progress dialog, shows the confirm layout and stops. After 30s without it, shows the "Signup failed" dialog. */
final class SmsSignupTimeoutTimer extends CountDownTimer
{
    final SignupActivityWithSMS.SaveCredentialsRunnable owner;
    
    SmsSignupTimeoutTimer(SignupActivityWithSMS.SaveCredentialsRunnable owner)
    {
        super(30000, 3000);
        this.owner = owner;
    }
    
    @Override
    public final void onFinish()
    {
        owner.activity.dismissProgressDialog();

        // Checked again so that a flag set after the final tick suppresses the failure dialog.
        if (!owner.activity.resendEnabled)
        {
            try
            {
                new AlertDialog.Builder(owner.activity)
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.signup_failed)
                        .setMessage(R.string.signup_failed_new)
                        .setPositiveButton(R.string.ok_button, new SmsSignupTimeoutDialogListener(this))
                        .show();
            }
            catch (Exception e)
            {
                // If the dialog cannot be shown, the exception is printed and the timer ends
                // without further action.
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public final void onTick(long millisUntilFinished)
    {
        if (owner.activity.resendEnabled)
        {
            owner.activity.dismissProgressDialog();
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
