package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Sound toggle of the call screen: a checked toggle silences the call's playback, an unchecked
 * one turns it back on.
 */
final class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    SoundCheckedListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.sendSoundState(isChecked);
    }
}
