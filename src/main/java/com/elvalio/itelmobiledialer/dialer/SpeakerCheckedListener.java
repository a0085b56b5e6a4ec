package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Speaker toggle of the call screen. setSpeakerState sets the toggle to the state it already has,
 * so the listener is not fired a second time.
 */
final class SpeakerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    SpeakerCheckedListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.setSpeakerState(isChecked);
    }
}
