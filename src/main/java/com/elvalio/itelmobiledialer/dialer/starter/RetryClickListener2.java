package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class RetryClickListener2 implements DialogInterface.OnClickListener {
	final EmailSignupActivity activity;

	RetryClickListener2(final EmailSignupActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int n) {
		activity.exitApplication();
	}
}
