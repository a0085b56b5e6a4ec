/*
 * Shows the in-call dialpad container again when clicked, undoing the INVISIBLE state that the
 * hide listener sets, and logs the click.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;
import android.view.View;

final class CallFrameShowButtonListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    CallFrameShowButtonListener(CallFrameGUIActivity call_frame_guiactivity) {
        activity = call_frame_guiactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.dialpadContainer.setVisibility(View.VISIBLE);
        Log.e("clicked", "cliekd");
    }
}
