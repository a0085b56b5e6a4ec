package com.elvalio.itelmobiledialer.broadcast;

import android.content.Intent;

public final class LocalBroadcast {

	private static androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

	/**
	 * Throws NullPointerException unless localBroadcastManager has been assigned first.
	 */
	public static void sendBroadcast(Intent intent) {
		localBroadcastManager.sendBroadcast(intent);
	}
}
