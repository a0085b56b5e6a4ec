/*
 * Passes a compound button's isChecked value straight to VideoCallFrameActivity.setSpeakerOn
 * whenever the button toggles.
 */
package com.elvalio.itelmobiledialer.video;

import android.widget.CompoundButton;

final class VideoCallCheckListener implements CompoundButton.OnCheckedChangeListener {

	final VideoCallFrameActivity activity;

	VideoCallCheckListener(VideoCallFrameActivity videoCallFrameActivity) {
		activity = videoCallFrameActivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setSpeakerOn(isChecked);
	}
}
