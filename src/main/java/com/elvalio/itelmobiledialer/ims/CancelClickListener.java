/*
 * When its view is clicked, ends the capture activity with a cancelled result, a null path and -1
 * as the third argument.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	final FullscreenCameraCaptureActivity activity;

	CancelClickListener(FullscreenCameraCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finishWithResult(Activity.RESULT_CANCELED, null, -1);
	}

}
