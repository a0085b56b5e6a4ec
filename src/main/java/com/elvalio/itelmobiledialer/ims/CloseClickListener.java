/*
 * When clicked, closes the group member picker by finishing the activity passed to the
 * constructor.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final GroupMemberPickerActivity activity;

	CloseClickListener(GroupMemberPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}

}
