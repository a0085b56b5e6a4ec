package com.elvalio.itelmobiledialer.ims.helper;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses only the dialog it was built with.
 */
final class DismissClickListener implements View.OnClickListener {

	final DialogOwner owner;
	final Dialog dialog;

	DismissClickListener(DialogOwner owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}

}
