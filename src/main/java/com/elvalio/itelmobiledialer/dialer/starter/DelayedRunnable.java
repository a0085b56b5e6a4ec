package com.elvalio.itelmobiledialer.dialer.starter;

final class DelayedRunnable implements Runnable {
	final DelayedRunClickListener listener;

	DelayedRunnable(final DelayedRunClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.activity.sendImeiSms();
	}
}
