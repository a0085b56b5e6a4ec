/*
 * Click listener that hands each tap to the call frame activity's scheduleFinish, which decides
 * when and how that screen closes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class CallFrameSecondButtonListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    CallFrameSecondButtonListener(final CallFrameGUIActivity systemService) {
        super();
        this.activity = systemService;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.scheduleFinish();
    }
}
