/*
 * Touch listener that consumes every touch on the call screen while the activity's volumeAtMax
 * flag is false, and lets touches through once it is true.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.MotionEvent;
import android.view.View;

final class TouchLockListener
    implements android.view.View.OnTouchListener
{
    final VideoCallFrameActivity activity;

    TouchLockListener(VideoCallFrameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        return !activity.volumeAtMax;
    }
}
