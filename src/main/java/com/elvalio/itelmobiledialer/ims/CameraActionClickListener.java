/*
 * Forwards a click on its view to the capture activity's handleCameraAction, using the activity
 * passed to the constructor.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class CameraActionClickListener implements View.OnClickListener {
	final FullscreenCameraCaptureActivity activity;

	CameraActionClickListener(FullscreenCameraCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.handleCameraAction();
	}
}
