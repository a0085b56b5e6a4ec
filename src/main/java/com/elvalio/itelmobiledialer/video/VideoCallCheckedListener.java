package com.elvalio.itelmobiledialer.video;

import android.widget.CompoundButton;

/**
 * Turns the mute toggle's changes into the activity's mute button action.
 */
final class VideoCallCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final VideoCallFrameActivity activity;

    VideoCallCheckedListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.onClick(buttonView);
    }
}
