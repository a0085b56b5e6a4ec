/*
 * Deferred task that triggers the IMEI SMS send on the activity.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

final class SendImeiSmsRunnable implements Runnable {
	final SendImeiSmsClickListener listener;

	SendImeiSmsRunnable(final SendImeiSmsClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Reaches the activity through the posting listener's field.
		listener.activity.sendImeiSms();
	}
}
