/*
 * Listener that, when its animation ends, passes the activity's hideTimer and hideTimerTask to
 * rescheduleHideTimer, so the hide countdown restarts only after the animation has finished.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.animation.Animation;

final class ResizeAnimationListener implements Animation.AnimationListener {
    final VideoCallFrameActivity activity;

    ResizeAnimationListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.rescheduleHideTimer(activity.hideTimer, activity.hideTimerTask);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
