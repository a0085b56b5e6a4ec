/*
 * Gives static, app-wide access to a single LocalBroadcastManager for sending in-process
 * broadcasts.
 */
package com.elvalio.itelmobiledialer.broadcast;

import android.content.Intent;

import com.elvalio.itelmobiledialer.util.AppContextHolder;

public final class LocalBroadcast {

	private static androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

	/**
	 * Sends the intent inside the app, through the application's LocalBroadcastManager.
	 */
	public static void sendBroadcast(Intent intent) {
		// Created on the first send from the context that AppContextHolder supplies, then reused
		// for every later send.
		if (localBroadcastManager == null) {
			localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext());
		}
		localBroadcastManager.sendBroadcast(intent);
	}
}
