/*
 * Flips the capture activity between two modes. Mode 1 gives the capture button a camera icon and
 * cameraActionListener, and hides the countdown. Mode 2 gives it a record icon and
 * recordClickListener, and shows the countdown. Any mode other than 1 switches to mode 1.
 * applyMode runs with the new mode before the icons and listener are swapped, and updateUi runs
 * last.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

import com.elvalio.pbxdialer.R;

final class ModeToggleClickListener implements View.OnClickListener {

	final FullscreenCameraCaptureActivity activity;

	ModeToggleClickListener(FullscreenCameraCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {

		if (this.activity.mode == 1) {
			this.activity.mode = 2;
			this.activity.applyMode(this.activity.mode);
			this.activity.captureButton.setImageResource(R.drawable.ic_record);
			this.activity.captureButton.setOnClickListener(this.activity.recordClickListener);
			this.activity.modeToggleButton.setImageResource(R.drawable.ic_photo_camera_black_24dp);
			this.activity.countdownText.setVisibility(View.VISIBLE);
		} else {
			this.activity.mode = 1;
			this.activity.applyMode(this.activity.mode);
			this.activity.captureButton.setImageResource(R.drawable.ic_camera_black_24dp);
			this.activity.captureButton.setOnClickListener(this.activity.cameraActionListener);
			this.activity.modeToggleButton.setImageResource(R.drawable.ic_videocam_black_24dp);
			this.activity.countdownText.setVisibility(View.GONE);
		}

		this.activity.updateUi();
	}

}
