/*
 * Ties a compound button to the call screen's video player switch. Each check change goes to the
 * held activity, and the button argument itself is never read.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFeatureCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFeatureCheckListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Passes the checked state unchanged to switchVideoPlayerStatus.
        this.activity.switchVideoPlayerStatus(isChecked);
    }
}
