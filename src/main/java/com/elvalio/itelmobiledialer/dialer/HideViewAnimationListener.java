/*
 * Listens to an animation on the call frame and acts only when that animation ends; start and
 * repeat do nothing. Nothing in this listener makes the container visible again.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAnimationListener implements Animation.AnimationListener {
    final CallFrameGUIActivity activity;

    HideViewAnimationListener(CallFrameGUIActivity callFrameGUIActivity) {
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
        // INVISIBLE, so the container keeps its layout space, unlike GONE.
        this.activity.callFrameContainer.setVisibility(View.INVISIBLE);
    }
}
