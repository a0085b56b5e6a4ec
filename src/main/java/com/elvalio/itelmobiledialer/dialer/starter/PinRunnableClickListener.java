/*
 * Dialog button handler that queues a new SaveDigitsRunnable of the activity on a Handler, so it
 * runs in a later pass of the current thread's message loop rather than inside the click callback.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;
import android.os.Handler;

final class PinRunnableClickListener implements DialogInterface.OnClickListener {
	final EmailSignupActivity activity;

	PinRunnableClickListener(final EmailSignupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int n) {
		new Handler().post(activity.new SaveDigitsRunnable());
	}
}
