/*
 * Receives the result of sending the signup SMS for AutoSignupActivity. For the sent action, the
 * broadcast's result code decides the outcome. Success sets smsSent and schedules a
 * SendSignupRunnable on the activity's handler 5 seconds later. Codes 1 to 4 each show the
 * SMS-failed dialog with a matching message. Any outcome other than success cancels the activity's
 * timer, if present, and dismisses progress; a delivery report is only read and changes nothing.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.pbxdialer.R;

final class SmsSentResultReceiver extends BroadcastReceiver
{
    final AutoSignupActivity activity;
    
    SmsSentResultReceiver(AutoSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // A null intent or an action matching neither the sent nor the delivered action falls
        // through and is ignored.
        if ((intent != null) && ( activity.smsSentAction.equals(intent.getAction()))){
            // Reset first so that a result code the switch does not handle still counts as a
            // failure in the check below.
            this.activity.smsSent = false;
            
            String message = null;
            
            // getResultCode returns the code the send completed with; Activity.RESULT_OK, which is
            // -1, means the SMS was sent.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    this.activity.smsSent = true;
                    
                    this.activity.handler.postDelayed(this.activity.new SendSignupRunnable(), 5000);
                    break;
                case 1:
                    message = this.activity.getString(R.string.sms_not_sent_message);
                    
                    this.activity.showSmsFailedDialog(this.activity.getString(R.string.sms_not_sent_title), message);
                    break;
                case 2:
                    message = this.activity.getString(R.string.error_sms_radio_off);
                    
                    this.activity.showSmsFailedDialog(this.activity.getString(R.string.sms_not_sent_title), message);
                    break;
                case 3:
                    message = this.activity.getString(R.string.error_sms_null_pdu);
                    
                    this.activity.showSmsFailedDialog(this.activity.getString(R.string.sms_not_sent_title), message);
                    break;
                case 4:
                    message = this.activity.getString(R.string.error_no_sms_service);
                    
                    this.activity.showSmsFailedDialog(this.activity.getString(R.string.sms_not_sent_title), message);
                    break;
            }
            
            if (!this.activity.smsSent) {
                if (this.activity.timer != null) {
                    this.activity.timer.cancel();
                }
                
                this.activity.dismissProgress();
            }
            return;
        } else if ((intent != null) && ( activity.smsDeliveredAction.equals(intent.getAction()))){
            getResultCode();
        }
    }
}
