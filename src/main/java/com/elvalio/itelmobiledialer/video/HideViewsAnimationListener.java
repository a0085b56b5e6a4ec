/*
 * Animation listener that makes the call controls and the duration bar INVISIBLE when the
 * animation it listens to ends. INVISIBLE keeps their layout space, unlike GONE, so showing them
 * again does not reflow the screen.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.View;
import android.view.animation.Animation;

final class HideViewsAnimationListener implements Animation.AnimationListener {
    final VideoCallFrameActivity activity;

    HideViewsAnimationListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.controlsLayout.setVisibility(View.INVISIBLE);
        activity.durationLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
