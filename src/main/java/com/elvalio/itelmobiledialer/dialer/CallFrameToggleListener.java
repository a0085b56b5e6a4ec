/*
 * Ties a compound button to the call screen's video preview switch. Each check change goes to the
 * held activity, and the button argument itself is never read.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameToggleListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Passes the checked state unchanged to switchVideoPreviewStatus.
        this.activity.switchVideoPreviewStatus(isChecked);
    }
}
