/*
 * Broadcast receiver that drives the sign-up activity from incoming SMS and from the app's sign-up
 * intent. An SMS from the configured sender, or whose body holds the marker text, yields a PIN
 * from its digits, which is shown, saved as TEMP_PIN and then activated through
 * OnActivateRunnable. Sign-up intents carry a requesttype that sets the activity's activating and
 * smsPending flags, and a signup_status whose success copies TEMP_PIN from the PBXDialer
 * preferences into the password and opens the profile screen.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.dialer.ProfileActivity;
import com.elvalio.pbxdialer.R;

final class SignupReceiver extends BroadcastReceiver {
	final EmailSignupActivity activity;

	SignupReceiver(final EmailSignupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				// Only the first PDU is decoded, so both sender and body come from the first
				// segment alone.
				final Object[] array = (Object[]) extras.get("pdus");
				final SmsMessage fromPdu = SmsMessage
						.createFromPdu((byte[]) array[0]);
				final String body = fromPdu.getMessageBody();
				if (fromPdu.getOriginatingAddress().equalsIgnoreCase(
						activity.getString(R.string.signup_sms_token))
						|| body.contains("AcmeDial:")) {
					// The PIN is made of the digits in the SMS body
					final String content = body.replaceAll("\\D", "");
					// For example, a body "PIN 12 34" becomes "1234", which fills the password
					// field and is committed under TEMP_PIN before activation is queued.
					activity.signupPasswordField.setText(content);
					activity.prefs.edit().putString("TEMP_PIN", content)
					.commit();
					new Handler()
					.post(activity.new OnActivateRunnable());
					activity.dismissProgressDialog();
				}
			}
			// Returning here keeps an SMS broadcast away from the sign-up intent checks below.
			return;
		}
		if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction())) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final String requestType = extras.getString("requesttype");
				if (requestType != null) {
					if (requestType.equalsIgnoreCase("success")) {
						activity.dismissProgressDialog();
						activity.dismissSignUpProgressDialog();
						activity.activating = false;
						Toast.makeText(activity, R.string.signup_success, Toast.LENGTH_LONG)
						.show();
						activity.smsPending = true;
						activity.openProfileActivity();
						activity.finish();
					} else if (requestType.equalsIgnoreCase("sms_ack")) {
						activity.markOtpSent();
					} else if (requestType.equalsIgnoreCase("pin_received")) {
						new Handler()
						.post(activity.new OnActivateRunnable());
						activity.dismissProgressDialog();
					} else if (requestType.equalsIgnoreCase("failed")) {
						activity.activating = false;
						activity.smsPending = false;
					}
				} else if (extras.containsKey("signup_failed")) {
					activity.activating = false;
					activity.smsPending = false;
				}
				// signup_status is read after, and apart from, the requesttype branches, so one
				// intent can both set flags and finish sign-up.
				final String signupStatus = extras.getString("signup_status");
				if ("success".equalsIgnoreCase(signupStatus)) {
					// The temporary PIN becomes the account password
					final String tempPin = activity.getSharedPreferences(
							"PBXDialer", Context.MODE_PRIVATE).getString("TEMP_PIN", "");
					activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit()
					.putString("password", tempPin).commit();
					final Intent profileIntent = new Intent(activity,
							ProfileActivity.class);
					// NEW_TASK with CLEAR_TASK starts the profile screen as the root of a fresh
					// task, removing the sign-up screens beneath it.
					profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					profileIntent.putExtra("IS_PROFILE_UPDATE", true);
					activity.startActivity(profileIntent);
					activity.finish();
					return;
				}
				if ("failed".equalsIgnoreCase(signupStatus)) {
					activity.dialogHelper.showMessageDialog(activity
							.getString(R.string.login_failed));
				}
			}
		}
	}
}
