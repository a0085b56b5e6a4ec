/*
 * Handles signupintent broadcasts for AutoSignupActivity, driving the auto-signup flow from the
 * service's replies. A requesttype extra selects success, sms_ack, pin_received or failed, matched
 * without regard to case; a signup_failed extra carries a failure text instead. Each branch
 * cancels the activity's timer when one exists and dismisses progress. It then updates the
 * activated, signupPending and responseReceived flags that the polling timers read on their next
 * tick.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class SignupIntentReceiver extends BroadcastReceiver
{
    final AutoSignupActivity activity;
    
    SignupIntentReceiver(AutoSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Other actions and intents without extras are ignored, and a requesttype value outside
        // the four names also falls through with no effect.
        if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            
            if (extras != null) {
                if (extras.containsKey("requesttype")) {
                    String requestType = extras.getString("requesttype");
                    
                    if (requestType.equalsIgnoreCase("success")) {
                        if (this.activity.timer != null) {
                            this.activity.timer.cancel();
                        }
                        
                        this.activity.dismissProgress();
                        
                        Toast.makeText(this.activity, R.string.signup_success, Toast.LENGTH_LONG).show();
                        
                        // signupPending true makes AutoPinVerificationTimer skip its failure
                        // toast, and activated false stops its pinverification requests on the
                        // next tick.
                        this.activity.signupPending = true;
                        this.activity.activated = false;
                        
                        this.activity.sendRestartBroadcast();
                        
                        AutoSignupActivity.openProfileUpdate(this.activity);
                        this.activity.finish();
                    } else if (requestType.equalsIgnoreCase("sms_ack")) {
                        // Setting responseReceived stops AutoSignupTimeoutTimer from broadcasting
                        // further signup requests on its later ticks.
                        this.activity.responseReceived = true;
                        if (this.activity.timer != null) {
                            this.activity.timer.cancel();
                        }
                        this.activity.dismissProgress();
                    } else if (requestType.equalsIgnoreCase("pin_received")) {
                        this.activity.activated = false;
                        this.activity.dismissProgress();
                        if (this.activity.timer != null) {
                            this.activity.timer.cancel();
                        }

                        // Posted rather than run inline, so the new ActivateRunnable executes on
                        // the handler's thread after this onReceive has returned.
                        this.activity.handler.post(this.activity.new ActivateRunnable());
                    } else if (requestType.equalsIgnoreCase("failed")) {
                        this.activity.activated = false;
                        this.activity.dismissProgress();
                        this.activity.signupPending = false;

                        if (this.activity.timer != null) {
                            this.activity.timer.cancel();
                        }

                        AutoSignupActivity.showMessage(this.activity, this.activity.getString(R.string.your_registration_attempt_failed));
                    }
                } else if (extras.containsKey("signup_failed")) {
                    String failureMessage = extras.getString("signup_failed");
                    
                    this.activity.activated = false;
                    this.activity.dismissProgress();
                    this.activity.signupPending = false;
                    if (this.activity.timer != null) {
                        this.activity.timer.cancel();
                    }
                    
                    // An empty text falls back to the generic registration-failed string; any
                    // non-empty text from the broadcast is shown to the user as it stands.
                    if (failureMessage.length() > 0) {
                        AutoSignupActivity.showMessage(this.activity, failureMessage);
                    } else {
                        AutoSignupActivity.showMessage(this.activity, this.activity.getString(R.string.your_registration_attempt_failed));
                    }
                }
            }
        }
    }
}
