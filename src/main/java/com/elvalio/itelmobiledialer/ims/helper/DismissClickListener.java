/*
 * When its view is clicked, dismisses the dialog passed to the constructor, which also stores a
 * reference to the owning DialogHelper.
 */
package com.elvalio.itelmobiledialer.ims.helper;

import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.util.DialogHelper;

final class DismissClickListener implements View.OnClickListener {

	final DialogHelper owner;
	final Dialog dialog;

	DismissClickListener(DialogHelper owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}

}
