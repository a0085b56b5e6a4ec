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
				final Object[] array = (Object[]) extras.get("pdus");
				final SmsMessage fromPdu = SmsMessage
						.createFromPdu((byte[]) array[0]);
				final String body = fromPdu.getMessageBody();
				if (fromPdu.getOriginatingAddress().equalsIgnoreCase(
						activity.getString(R.string.signup_sms_token))
						|| body.contains("AcmeDial:")) {
					// The PIN is made of the digits in the SMS body
					final String content = body.replaceAll("\\D", "");
					activity.signupPasswordField.setText(content);
					activity.prefs.edit().putString("TEMP_PIN", content)
					.commit();
					new Handler()
					.post(activity.new OnActivateRunnable());
					activity.dismissProgressDialog();
				}
			}
			return;
		}
		if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction())) {
			final Bundle extras2 = intent.getExtras();
			if (extras2 != null) {
				final String string = extras2.getString("requesttype");
				if (string != null) {
					if (string.equalsIgnoreCase("success")) {
						activity.dismissProgressDialog();
						activity.dismissSignUpProgressDialog();
						activity.activating = false;
						Toast.makeText(activity, R.string.signup_success, Toast.LENGTH_LONG)
						.show();
						activity.smsPending = true;
						activity.openProfileActivity();
						activity.finish();
					} else if (string.equalsIgnoreCase("sms_ack")) {
						activity.markOtpSent();
					} else if (string.equalsIgnoreCase("pin_received")) {
						new Handler()
						.post(activity.new OnActivateRunnable());
						activity.dismissProgressDialog();
					} else if (string.equalsIgnoreCase("failed")) {
						activity.activating = false;
						activity.smsPending = false;
					}
				} else if (extras2.containsKey("signup_failed")) {
					activity.activating = false;
					activity.smsPending = false;
				}
				final String string2 = extras2.getString("signup_status");
				if ("success".equalsIgnoreCase(string2)) {
					// The temporary PIN becomes the account password
					final String string3 = activity.getSharedPreferences(
							"PBXDialer", Context.MODE_PRIVATE).getString("TEMP_PIN", "");
					activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit()
					.putString("password", string3).commit();
					final Intent intent2 = new Intent(activity,
							ProfileActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent2.putExtra("IS_PROFILE_UPDATE", true);
					activity.startActivity(intent2);
					activity.finish();
					return;
				}
				if ("failed".equalsIgnoreCase(string2)) {
					activity.dialogHelper.showMessageDialog(activity
							.getString(R.string.login_failed));
				}
			}
		}
	}
}
