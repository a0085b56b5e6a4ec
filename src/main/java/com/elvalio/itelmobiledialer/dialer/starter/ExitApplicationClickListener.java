/*
 * Dialog click handler that closes the application through the signup activity it holds.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class ExitApplicationClickListener implements DialogInterface.OnClickListener {
	final EmailSignupActivity activity;

	ExitApplicationClickListener(final EmailSignupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int n) {
		// The button index is ignored, so any button wired to this listener exits.
		activity.exitApplication();
	}
}
