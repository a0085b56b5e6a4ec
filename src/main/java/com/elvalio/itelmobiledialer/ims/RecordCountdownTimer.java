/*
 * Counts down a recording in one-second ticks and shows the seconds left. When time runs out, it
 * performs the same stop, restore and finish steps as the record listener's stop branch.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.CountDownTimer;

import com.elvalio.pbxdialer.R;

final class RecordCountdownTimer extends CountDownTimer {

	final RecordClickListener owner;
	int remainingSeconds;

	RecordCountdownTimer(RecordClickListener owner, long durationMs) {
		super(durationMs, 1000L);
		this.owner = owner;
		// Starts from RECORD_DURATION_MS in whole seconds rather than from the durationMs
		// argument. For example, 25000 gives 25.
		this.remainingSeconds = this.owner.activity.RECORD_DURATION_MS / 1000;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		// Re-enables the capture button that RecordClickListener disabled, so stopping becomes
		// possible from the first tick.
		this.owner.activity.captureButton.setEnabled(true);
		this.owner.activity.countdownText.setText("- " + this.remainingSeconds + " sec");
		--this.remainingSeconds;
	}

	@Override
	public final void onFinish() {
		this.owner.activity.stopRecording();
		this.owner.activity.modeToggleButton.setEnabled(true);
		if (this.owner.activity.cameraCount > 1) {
			this.owner.activity.switchButton.setEnabled(true);
		}

		this.owner.activity.captureButton.setImageResource(R.drawable.ic_record);
		this.owner.activity.countdownText.setText("- 25 sec");
		this.owner.activity.resetRecordingUi();
		this.owner.activity.finishWithResult(Activity.RESULT_OK, this.owner.activity.videoPath, 2);
	}

}
