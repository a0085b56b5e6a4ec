package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/** The in-call Keypad button: shows the keypad when it is hidden and hides it when it shows. */
final class DialpadBackClickListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    DialpadBackClickListener(CallFrameGUIActivity call_frame_guiactivity) {
        activity = call_frame_guiactivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.dialpadContainer.getVisibility() == 0) {
            new CallFrameHideButtonListener(activity).onClick(view);
        } else {
            new CallFrameShowButtonListener(activity).onClick(view);
        }
    }
}
