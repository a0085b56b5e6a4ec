package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical layout manager whose smooth scrolls run slowly through SlowSmoothScroller, as the burn
 * timer wheel needs; setContext must be called before a smooth scroll.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    private Context context;

    public SmoothScrollLinearLayoutManager() {
        super(null, VERTICAL, false);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** -1 when the target row lies above the first attached row, else 1. */
    int calculateYDelta(int targetPosition) {
        View first = getChildCount() == 0 ? null : getChildAt(0);
        if (first == null) {
            return 0;
        }
        return targetPosition < getPosition(first) ? -1 : 1;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        SlowSmoothScroller scroller = new SlowSmoothScroller(this, context);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
