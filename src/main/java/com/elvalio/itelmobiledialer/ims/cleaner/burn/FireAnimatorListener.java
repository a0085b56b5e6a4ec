/*
 * Passes the end of the fire source's slide animation to the caller's Callback, so the caller
 * learns when the burn effect has finished. The start of the animation is only logged, and cancel
 * and repeat do nothing.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.animation.Animator;

import com.elvalio.itelmobiledialer.ims.cleaner.callback.Callback;

final class FireAnimatorListener implements Animator.AnimatorListener{
    final Callback callback;
    FireAnimatorListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        FireEffect.log.debug("onAnimationStart");
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        callback.onFinished();
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
