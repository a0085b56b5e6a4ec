/*
 * Scrolls a RecyclerView vertically by a fixed distance over the animation's duration, applying
 * only the change since the previous frame.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollAnimation extends Animation {
    private final RecyclerView view;
    private int distance = 0;
    private int lastOffset = 0;

    public ScrollAnimation(RecyclerView v, int distance) {
        view = v;
        this.distance = distance;
    }

    @Override protected final void applyTransformation(float interpolatedTime, Transformation t) {
        int old = lastOffset;
        // With distance 40, a frame at 0.5 gives offset 20, and the next at 0.75 gives 30, so it
        // scrolls 10. At time 1.0 the offset equals distance, so the steps add up to it.
        lastOffset = (int) (distance * interpolatedTime);
        view.scrollBy(0, lastOffset - old);
    }

    @Override public final boolean willChangeBounds() {
        return true;
    }
}
