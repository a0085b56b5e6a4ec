package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * Both flags must allow it; because swipeLocked starts true, swiping stays off until it is
     * cleared.
     */
    public boolean swipeEnabled = true;
    public boolean swipeLocked = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swiping between pages works only when unlocked and enabled
        return !swipeLocked && this.swipeEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Swiping between pages works only when unlocked and enabled
        return !swipeLocked && this.swipeEnabled && super.onInterceptTouchEvent(event);
    }

}
