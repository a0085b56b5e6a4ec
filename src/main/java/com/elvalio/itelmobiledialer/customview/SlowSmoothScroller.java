/*
 * Smooth-scrolls a linear layout manager's list, vertically only and at a slow fixed speed.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.recyclerview.widget.LinearSmoothScroller;

final class SlowSmoothScroller extends LinearSmoothScroller {
	final SmoothScrollLinearLayoutManager manager;

	SlowSmoothScroller(SmoothScrollLinearLayoutManager m, Context context) {
		super(context);
		this.manager = m;
	}

	@Override
	public final PointF computeScrollVectorForPosition(int i) {
		Log.v("alex-morgan","yDelta targetPosition: " + String.valueOf(i));
		int yDelta = this.manager.calculateYDelta(i);
		// x is always 0, so the scroller only moves vertically, in the direction that the
		// manager's calculateYDelta gives.
		return new PointF(0.0F, yDelta);
	}

    @Override
    protected final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // This returns milliseconds per pixel: 40 divided by the pixel size of 20dp, which is 2 ms
        // per dp at any density. At density 2, 20dp is 40px, giving 1 ms per pixel.
        return 40.0F / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20, displayMetrics);
    }
}
