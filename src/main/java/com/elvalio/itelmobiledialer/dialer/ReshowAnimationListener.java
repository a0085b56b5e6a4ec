/*
 * When the animation it listens to ends, hands the activity's hide timer and hide task to
 * resetHideTimer, restarting the auto-hide countdown. Start and repeat do nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.animation.Animation;

final class ReshowAnimationListener implements Animation.AnimationListener {
    final CallFrameGUIActivity activity;

    ReshowAnimationListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.activity.resetHideTimer(this.activity.hideTimer, this.activity.hideTask);
    }
}
