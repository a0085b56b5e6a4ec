/*
 * Click listener that forwards each tap to the call frame activity, which decides whether its
 * controls are shown or hidden.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class CallFrameButtonListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    CallFrameButtonListener(final CallFrameGUIActivity systemService) {
        super();
        this.activity = systemService;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.toggleControls();
    }
}
