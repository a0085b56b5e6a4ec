/*
 * Keeps the call screen given at construction. Only the new checked state is used, and the button
 * argument is never read.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes the toggle's new checked state unchanged to switchVideoAudio.
 */
final class VideoModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    VideoModeCheckListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.switchVideoAudio(isChecked);
    }
}
