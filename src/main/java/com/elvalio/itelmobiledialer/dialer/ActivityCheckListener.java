/*
 * Relays each checked-state change of a compound button to the call screen's setSpeakerState,
 * passing the new state unchanged and ignoring which button fired.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class ActivityCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    ActivityCheckListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.setSpeakerState(isChecked);
    }
}
