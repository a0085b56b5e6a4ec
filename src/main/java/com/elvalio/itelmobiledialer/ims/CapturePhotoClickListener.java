/*
 * Starts a still capture on the activity's camera with no shutter or raw callback, and hands the
 * JPEG data to the activity's pictureCallback.
 */
package com.elvalio.itelmobiledialer.ims;

import android.hardware.Camera;
import android.view.View;

final class CapturePhotoClickListener implements View.OnClickListener {
	final FullscreenCameraCaptureActivity activity;

	CapturePhotoClickListener(FullscreenCameraCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Disabled first so that a second tap cannot start another capture while this one is
		// running.
		this.activity.captureButton.setEnabled(false);
		Camera camera = this.activity.camera;

		camera.takePicture(null, null, this.activity.pictureCallback);
	}

}
