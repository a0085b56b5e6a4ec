package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Mute toggle of the call screen: a checked toggle mutes the microphone, an unchecked one
 * unmutes it, through the dialer service.
 */
final class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    MuteCheckedListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.sendMuteState(isChecked);
    }
}
