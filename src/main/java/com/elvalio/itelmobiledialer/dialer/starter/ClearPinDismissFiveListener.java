/*
 * Dialog button handler that empties the sign-up email field and then dismisses the activity's
 * managed dialog with id 5, whichever button was pressed.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class ClearPinDismissFiveListener implements DialogInterface.OnClickListener {
	final EmailSignupActivity activity;

	ClearPinDismissFiveListener(final EmailSignupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int n) {
		activity.signUpEmailField.setText("");
		activity.dismissDialog(5);
	}
}
