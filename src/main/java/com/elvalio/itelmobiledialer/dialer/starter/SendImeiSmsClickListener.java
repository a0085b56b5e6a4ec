/*
 * Dialog click handler that queues the activity's sendImeiSms call rather than running it inside
 * the click callback.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;
import android.os.Handler;

final class SendImeiSmsClickListener implements DialogInterface.OnClickListener {
	final EmailSignupActivity activity;

	SendImeiSmsClickListener(final EmailSignupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int n) {
		// The Handler binds to the current thread's Looper, so the send runs only after onClick
		// returns.
		new Handler().post(new SendImeiSmsRunnable(this));
	}
}
