/*
 * After a snap scroll finishes, restyles the three visible rows so the middle one is bold and
 * gives each a 100 ms 3D flip: the outer rows at 50 and the middle row at -50. The flip uses the
 * shared center from BurnTimerDialog. It then records the middle row as the selection. It reaches
 * the rows through the scroll listener's layout manager, so at least three children must be
 * attached.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.graphics.Typeface;
import android.view.animation.Animation;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.Flip3dAnimation;

final class BurnAnimationListener implements Animation.AnimationListener {
    final BurnScrollListener listener;
    BurnAnimationListener(BurnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ((TextView) listener.manager.getChildAt(0)).setTypeface(null, Typeface.NORMAL);
        ((TextView) listener.manager.getChildAt(1)).setTypeface(null, Typeface.BOLD);
        ((TextView) listener.manager.getChildAt(2)).setTypeface(null, Typeface.NORMAL);

        // centerX and centerY stay 0 until BurnScrollListener sets them on the first onScrolled,
        // so a snap before any scroll would use a zero center.
        Flip3dAnimation rotation = new Flip3dAnimation(BurnTimerDialog.centerX,
                BurnTimerDialog.centerY, 50);
        rotation.setDuration(100);
        rotation.setFillAfter(true);
        listener.manager.getChildAt(0).setAnimation(rotation);

        rotation = new Flip3dAnimation(BurnTimerDialog.centerX,
                BurnTimerDialog.centerY, -50);
        rotation.setDuration(100);
        rotation.setFillAfter(true);
        listener.manager.getChildAt(1).setAnimation(rotation);

        rotation = new Flip3dAnimation(BurnTimerDialog.centerX,
                BurnTimerDialog.centerY, 50);
        rotation.setDuration(100);
        rotation.setFillAfter(true);
        listener.manager.getChildAt(2).setAnimation(rotation);

        // The tag is the raw adapter position set by BurnTimeAdapter, so selectedIndex holds a
        // position, and DoneClickListener reduces it modulo its value array.
        BurnTimerDialog.selectedIndex = (int) listener.manager.getChildAt(1).getTag();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
