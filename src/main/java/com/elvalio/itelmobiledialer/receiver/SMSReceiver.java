/*
 * Stores each incoming SMS batch through DataHelper. It passes 0 when the sender is non-null and
 * ActivityTracker.matches accepts it, and 1 in every other case.
 */
package com.elvalio.itelmobiledialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;

public class SMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			context.getApplicationContext().getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
			DataHelper dnh = DataHelper.getInstance(context);

			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();

				// pdus holds one raw PDU per message part, so a long text arriving as several
				// parts is all converted into messages.
				Object[] pdus = (Object[]) bundle.get("pdus");

				SmsMessage[] messages = new SmsMessage[pdus.length];

				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}

				// The sender is taken from the first part only.
				String from = messages[0].getDisplayOriginatingAddress();

				if (from == null || !ActivityTracker.matches(from, "", 0)) {
					dnh.insertSmsMessage(messages, 1);
				} else {
					dnh.insertSmsMessage(messages, 0);
				}

				return;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
