/*
 * Consumes touches on the view it is attached to unless activity.volumeAtMax is set; when it is
 * set, onTouch returns false and touches pass on to the view's normal handling.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener {

    final CallFrameGUIActivity activity;

    TouchBlocker(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return !activity.volumeAtMax;
    }
}
