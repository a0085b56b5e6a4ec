/*
 * Hides the in-call dialpad container when clicked. INVISIBLE keeps the container's layout space,
 * so the views around it do not shift.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;
import android.view.View;

final class CallFrameHideButtonListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    CallFrameHideButtonListener(CallFrameGUIActivity call_frame_guiactivity) {
        activity = call_frame_guiactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.dialpadContainer.setVisibility(View.INVISIBLE);
        Log.e("clicked", "cliekd");
    }
}
