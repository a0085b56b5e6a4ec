package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final EmailSignupActivity activity;
	final Dialog dialog;

	DismissClickListener(EmailSignupActivity activity2, final Dialog dialog2) {
		activity = activity2;
		dialog = dialog2;
	}

	@Override
	public final void onClick(final View view) {
		dialog.dismiss();
	}
}
