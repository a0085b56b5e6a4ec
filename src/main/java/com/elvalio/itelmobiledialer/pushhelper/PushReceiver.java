/*
 * Registered broadcast receiver whose onReceive ignores every broadcast it gets.
 */
package com.elvalio.itelmobiledialer.pushhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
