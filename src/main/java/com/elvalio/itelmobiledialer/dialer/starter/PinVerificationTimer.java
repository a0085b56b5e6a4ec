/*
 * Polls the service for PIN verification every 2 seconds for up to 20 seconds on behalf of
 * SignupActivityWithSMS. Each tick sends a pinverification request while pinRequested is true.
 * When it turns false, the activity's resendTimer is cancelled; if signupStarted is still false,
 * the progress dialog is dismissed and an invalid-password message shown. signupStarted doubles as
 * a guard, so that message appears at most once across onTick and onFinish.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.os.CountDownTimer;
import android.util.Log;

import com.elvalio.pbxdialer.R;

final class PinVerificationTimer extends CountDownTimer
{
    final SignupActivityWithSMS.PinVerificationRunnable owner;
    
    PinVerificationTimer(SignupActivityWithSMS.PinVerificationRunnable owner)
    {
        super(20000, 2000);
        this.owner = owner;
    }
    
    @Override
    public final void onFinish()
    {
        if (this.owner.activity.signupStarted) {
            return;
        }
        
        this.owner.activity.dismissSignupProgressDialog();
        this.owner.activity.signupStarted = true;
        this.owner.activity.toastHelper.showMessageDialog(this.owner.activity.getString(R.string.invalid_password));
    }
    
    @Override
    public final void onTick(long millisUntilFinished)
    {
        if (this.owner.activity.pinRequested) {
            SignupActivityWithSMS.sendServiceRequest(this.owner.activity, "requesttype", "pinverification");
            Log.d("Signup", "Sending intent mesage to Service for pinverification");
        } else {
            this.owner.activity.resendTimer.cancel();
            
            if (!this.owner.activity.signupStarted) {
                this.owner.activity.dismissSignupProgressDialog();
                this.owner.activity.signupStarted = true;
                this.owner.activity.toastHelper.showMessageDialog(this.owner.activity.getString(R.string.invalid_password));
            }
        }
    }
}
