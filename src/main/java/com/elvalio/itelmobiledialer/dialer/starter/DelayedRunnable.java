package com.elvalio.itelmobiledialer.dialer.starter;

final class DelayedRunnable implements Runnable {
	final DelayedRunClickListener listener;

	DelayedRunnable(final DelayedRunClickListener listener2) {
		listener = listener2;
	}

	@Override
	public final void run() {
		listener.activity.sendImeiSms();
	}
}
