/*
 * Applies the starting wheel style once, after the dialog's first layout: the middle row bold at
 * 18sp and its neighbours normal at 16sp.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.graphics.Typeface;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.customview.SmoothScrollLinearLayoutManager;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RecyclerView recyclerView;
    final SmoothScrollLinearLayoutManager manager;

    LayoutListener(RecyclerView recyclerView, SmoothScrollLinearLayoutManager manager) {
        this.recyclerView = recyclerView;
        this.manager = manager;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing itself first keeps later layouts, such as those during scrolling, from
        // restyling the rows. At least three children must exist at this point.
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ((TextView) manager.getChildAt(0)).setTypeface(null, Typeface.NORMAL);
        ((TextView) manager.getChildAt(0)).setTextSize(16);
        ((TextView) manager.getChildAt(1)).setTypeface(null, Typeface.BOLD);
        ((TextView) manager.getChildAt(1)).setTextSize(18);
        ((TextView) manager.getChildAt(2)).setTypeface(null, Typeface.NORMAL);
        ((TextView) manager.getChildAt(2)).setTextSize(16);
    }
}
