/*
 * View click handler that dismisses the dialog passed to its constructor; the clicked view itself
 * is never examined.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final EmailSignupActivity activity;
	final Dialog dialog;

	DismissClickListener(EmailSignupActivity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		dialog.dismiss();
	}
}
