/*
 * Receives the result of a multi-permission request and calls the activity's static
 * onPermissionsGranted only when every requested permission was granted. A denial does nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

final class CameraPermissionListener implements MultiplePermissionsListener {
	final FullscreenCameraCaptureActivity activity;

	CameraPermissionListener(FullscreenCameraCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPermissionsChecked(MultiplePermissionsReport report) {
		if (report.areAllPermissionsGranted()) {
			FullscreenCameraCaptureActivity.onPermissionsGranted(this.activity);
		}
	}

	@Override
	public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> requests, PermissionToken token) {
		// Continues the request at once without showing the user any rationale first.
		token.continuePermissionRequest();
	}
}
