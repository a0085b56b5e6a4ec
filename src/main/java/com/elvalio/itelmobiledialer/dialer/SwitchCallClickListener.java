package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Switch button of the call screen: with two calls, puts the active one on hold and resumes the
 * other.
 */
final class SwitchCallClickListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    SwitchCallClickListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.sendCallSwitch();
    }
}
