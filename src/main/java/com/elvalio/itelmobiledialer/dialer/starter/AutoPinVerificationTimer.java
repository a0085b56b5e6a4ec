/*
 * Polls the signup service for PIN verification roughly every 2 seconds for up to 20 seconds,
 * reading and writing flags on the AutoSignupActivity held by the owning ActivateRunnable. While
 * activated stays true, each tick broadcasts a pinverification request. Once activated turns
 * false, the activity's timer is cancelled. Unless signupPending is set, a failure toast is then
 * shown and progress dismissed.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class AutoPinVerificationTimer extends CountDownTimer
{
    final AutoSignupActivity.ActivateRunnable owner;
    
    AutoPinVerificationTimer(AutoSignupActivity.ActivateRunnable owner)
    {
        super(20000, 2000);
        this.owner = owner;
    }
    
    @Override
    public final void onFinish()
    {
        // SignupIntentReceiver sets signupPending to true on success, so a handled success
        // suppresses the failure toast here.
        if (!this.owner.activity.signupPending) {
            Toast.makeText(this.owner.activity, R.string.signup_failed, Toast.LENGTH_LONG).show();
            this.owner.activity.dismissProgress();
            this.owner.activity.signupPending = false;
        }
    }
    
    @Override
    public final void onTick(long millisUntilFinished)
    {
        if (this.owner.activity.activated) {
            AutoSignupActivity.sendDialerGuiBroadcast(this.owner.activity, "requesttype", "pinverification");
            Log.d("Signup", "Sending intent mesage to Service for pinverification");
        } else {
            this.owner.activity.timer.cancel();
            
            if (!this.owner.activity.signupPending) {
                Toast.makeText(this.owner.activity, R.string.signup_failed, Toast.LENGTH_LONG).show();
                this.owner.activity.dismissProgress();
                this.owner.activity.signupPending = false;
            }
        }
    }
}
