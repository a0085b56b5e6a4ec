/*
 * Broadcast receiver that opens RootActivity as a new launcher-style task when the "autostart"
 * preference holds the auto_start_yes id.
 */
package com.elvalio.itelmobiledialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.pbxdialer.R;

public class AutoStart extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		int auto_start = R.id.auto_start_yes;
		try {
			// A missing key yields auto_start_no. A value stored with another type throws
			// ClassCastException and leaves the initial auto_start_yes, so the app still launches.
			auto_start = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getInt("autostart", R.id.auto_start_no);
		} catch (ClassCastException cce) {
		}

		if (R.id.auto_start_yes == auto_start) {
			Intent i = new Intent(context, RootActivity.class);
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
