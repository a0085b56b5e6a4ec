/*
 * Receiver for the SMS signup screen that handles two broadcasts: an incoming SMS carrying the
 * PIN, and signup status updates. A PIN SMS fills the password field, saves the PIN as TEMP_PIN
 * and queues verification. A status either finishes signup, enables resending, queues verification
 * or resets the request flags.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class SignupBroadcastReceiver extends BroadcastReceiver {
    final SignupActivityWithSMS activity;

    SignupBroadcastReceiver(SignupActivityWithSMS activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only the first PDU is decoded, so only the first part of a multi-part message is
                // read.
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) ((Object[]) extras.get("pdus"))[0]);
                String message = sms.getMessageBody();
                // The SMS is accepted when the sender matches the configured signup sender string
                // or the body holds a fixed marker text; any other SMS leaves the screen
                // untouched.
                if (sms.getOriginatingAddress().equalsIgnoreCase(this.activity.getString(R.string.signup_sms_token)) || message.contains("BubbleTone:")) {
                    // Keep only the digits of the PIN
                    message = message.replaceAll("\\D", "");
                    // After the digit filter, a body such as "Code: 12-34" becomes "1234", which
                    // is the value shown in the field and saved as TEMP_PIN.
                    this.activity.passwordField.setText(message);
                    this.activity.preferences.edit().putString("TEMP_PIN", message).commit();
                    new Handler().post(this.activity.new PinVerificationRunnable());
                    this.activity.dismissProgressDialog();
                }
            }
        } else if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The status arrives under the requesttype key; a broadcast without that key falls
                // back to the signup_failed check.
                String status = extras.getString("requesttype");
                if (status != null) {
                    // Matching is case-insensitive, and a status that matches none of the four
                    // branches changes nothing.
                    if (status.equalsIgnoreCase("success")) {
                        this.activity.dismissProgressDialog();
                        this.activity.dismissSignupProgressDialog();
                        Toast.makeText(this.activity, R.string.signup_success, Toast.LENGTH_LONG).show();
                        this.activity.signupStarted = true;
                        this.activity.openProfile();
                        this.activity.finish();
                    } else if (status.equalsIgnoreCase("sms_ack")) {
                        this.activity.resendEnabled = true;
                    } else if (status.equalsIgnoreCase("pin_received")) {
                        new Handler().post(this.activity.new PinVerificationRunnable());
                        this.activity.dismissProgressDialog();
                    } else if (status.equalsIgnoreCase("failed")) {
                        this.activity.pinRequested = false;
                        this.activity.signupStarted = false;
                    }
                } else if (extras.containsKey("signup_failed")) {
                    // A signup_failed key resets the same two flags as the failed status, whatever
                    // its value.
                    this.activity.pinRequested = false;
                    this.activity.signupStarted = false;
                }
            }
        }
    }
}
