/*
 * Handles the capture button in video mode and branches on the activity's recording flag. The
 * first branch builds a timestamped .mp4 path under VIDEO_DIR, starts recording, locks the mode
 * and camera-switch buttons, and starts a RecordCountdownTimer for RECORD_DURATION_MS. The other
 * branch cancels that timer, stops recording, restores the buttons, and finishes with RESULT_OK,
 * the video path and 2.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.elvalio.pbxdialer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class RecordClickListener implements View.OnClickListener {
	final FullscreenCameraCaptureActivity activity;

	RecordClickListener(FullscreenCameraCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.i("FSCaptureActivity", "Capture button clicked");
		// Disabled on both paths. The countdown timer's onTick re-enables it, so recording cannot
		// be stopped before the first tick.
		this.activity.captureButton.setEnabled(false);
		if (!this.activity.recording) {
			File videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FullscreenCameraCaptureActivity.VIDEO_DIR);
			if (!videoDir.exists()) {
				videoDir.mkdir();
			}

			String timestamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)).format(new Date());
			File videoFile = new File(videoDir, timestamp + ".mp4");
			this.activity.videoPath = videoFile.getAbsolutePath();
			this.activity.startRecording(this.activity.videoPath);
			this.activity.modeToggleButton.setEnabled(false);
			this.activity.switchButton.setEnabled(false);
			this.activity.captureButton.setImageResource(R.drawable.ic_stop_record);
			this.activity.recordTimer = new RecordCountdownTimer(this, this.activity.RECORD_DURATION_MS);
			this.activity.recordTimer.start();
		} else {
			// The timer is cancelled before stopRecording so that its onFinish cannot stop and
			// finish the activity a second time.
			if (this.activity.recordTimer != null) {
				this.activity.recordTimer.cancel();
				this.activity.recordTimer = null;
			}

			this.activity.captureButton.setEnabled(false);
			this.activity.stopRecording();
			this.activity.modeToggleButton.setEnabled(true);
			// The switch button is re-enabled only when the device reports more than one camera.
			if (this.activity.cameraCount > 1) {
				this.activity.switchButton.setEnabled(true);
			}

			this.activity.captureButton.setImageResource(R.drawable.ic_record);
			this.activity.countdownText.setText("- 25 sec");
			this.activity.resetRecordingUi();
			this.activity.finishWithResult(Activity.RESULT_OK, this.activity.videoPath, 2);
		}

	}

}
