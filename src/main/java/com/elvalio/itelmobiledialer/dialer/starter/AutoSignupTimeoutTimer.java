/*
 * Re-broadcasts a signup request to the dialer service every 3 seconds for 30 seconds while the
 * owning activity's responseReceived flag is clear; SignupIntentReceiver sets that flag on an
 * sms_ack. onFinish runs only if the timer was not cancelled first, and it then dismisses progress
 * and shows the registration-failed message.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.os.CountDownTimer;
import android.util.Log;

import com.elvalio.pbxdialer.R;

final class AutoSignupTimeoutTimer extends CountDownTimer
{
    final AutoSignupActivity.SendSignupRunnable owner;
    
    AutoSignupTimeoutTimer(AutoSignupActivity.SendSignupRunnable owner)
    {
        super(30000, 3000);
        this.owner = owner;
    }
    
    @Override
    public final void onFinish()
    {
        this.owner.activity.dismissProgress();
        AutoSignupActivity.showMessage(owner.activity, this.owner.activity.getString(R.string.your_registration_attempt_failed));
    }
    
    @Override
    public final void onTick(long millisUntilFinished)
    {
        if (!this.owner.activity.responseReceived) {
            AutoSignupActivity.sendDialerGuiBroadcast(this.owner.activity, "requesttype", "signup");
            Log.d("Signup", "Sending intent mesage to Service for signup");
        }
    }
}
