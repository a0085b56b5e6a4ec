package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Hold toggle of the call screen: a checked toggle puts the call on hold, an unchecked one
 * resumes it, through the dialer service.
 */
final class PauseCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    PauseCheckedListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.sendPauseState(isChecked);
    }
}
