/*
 * LinearLayoutManager that sizes its RecyclerView to fit its items when a dimension is not exact.
 * onMeasure measures children one at a time through measureChild and sums their sizes along the
 * orientation until they reach the available space. If the items fit, it sets the measured size
 * from that sum plus padding; otherwise it defers to the standard measurement. measuredSizes
 * carries the last child's size between items, and setOrientation clears it so defaults are seeded
 * again.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrappingLayoutManager extends LinearLayoutManager {

    /**
     * Output of measureChild, holding width then height, each including decorations and margins.
     * When both are 0, onMeasure seeds them before measuring.
     */
    private int[] measuredSizes = new int[2];
    private int defaultSize;
    private boolean skipMeasure;

    public WrappingLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        final boolean exactWidth = widthMode == View.MeasureSpec.EXACTLY;
        final boolean exactHeight = heightMode == View.MeasureSpec.EXACTLY;
        final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // With both dimensions exact there is nothing to wrap, so the standard measurement is
        // used.
        if (exactWidth && exactHeight) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        final boolean vertical = getOrientation() == VERTICAL;
        // Seeds the size used for items that are not measured: the cross-axis size from the spec,
        // and defaultSize along the orientation.
        if (measuredSizes[0] == 0 && measuredSizes[1] == 0) {
            if (vertical) {
                measuredSizes[0] = widthSize;
                measuredSizes[1] = defaultSize;
            } else {
                measuredSizes[0] = defaultSize;
                measuredSizes[1] = heightSize;
            }
        }
        // Clears scrap views out of the recycler before views are borrowed for measurement.
        recycler.clear();
        int totalWidth = 0;
        int totalHeight = 0;
        final int stateItemCount = state.getItemCount();
        final int adapterItemCount = getItemCount();
        for (int i = 0; i < adapterItemCount; i++) {
            if (vertical) {
                // Items past the state's count, or every item when skipMeasure is true, reuse the
                // last value in measuredSizes instead of being measured. The cross-axis size comes
                // from the first item only.
                if (!skipMeasure && i < stateItemCount) {
                    measureChild(recycler, i, widthSpec, unspecified, measuredSizes);
                }
                totalHeight += measuredSizes[1];
                if (i == 0) {
                    totalWidth = measuredSizes[0];
                }
                // Stops once the items fill a bounded height. For example, with heightSize 500 and
                // items 200 tall, the loop stops after the third item at 600.
                if (heightMode != View.MeasureSpec.UNSPECIFIED && totalHeight >= heightSize) {
                    break;
                }
            } else {
                if (!skipMeasure && i < stateItemCount) {
                    measureChild(recycler, i, unspecified, heightSpec, measuredSizes);
                }
                totalWidth += measuredSizes[0];
                if (i == 0) {
                    totalHeight = measuredSizes[1];
                }
                if (totalWidth >= widthSize) {
                    break;
                }
            }
        }
        // The summed size is used only when the items end before the limit, or when a vertical
        // list has unbounded height. A 500 px limit reached by 600 px of items falls through to
        // the superclass. Exact dimensions keep their spec size; others get the sum plus padding.
        if (vertical && (heightMode == View.MeasureSpec.UNSPECIFIED || totalHeight < heightSize)
                || !vertical && totalWidth < widthSize) {
            final int width = exactWidth ? widthSize :
                    totalWidth + (getPaddingLeft() + getPaddingRight());
            final int height = exactHeight ? heightSize :
                    totalHeight + (getPaddingTop() + getPaddingBottom());
            setMeasuredDimension(width, height);
        }
        else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    @Override
    public final void setOrientation(int orientation) {
        // May be called from the super constructor before the array exists
        if (measuredSizes != null && getOrientation() != orientation) {
            measuredSizes[0] = 0;
            measuredSizes[1] = 0;
        }
        super.setOrientation(orientation);
    }

    private void measureChild(RecyclerView.Recycler recycler, int i, int widthSpec, int heightSpec, int[] measuredDimension) {
        // Binds a view for position i and measures it with the parent padding, child margins and
        // item decorations subtracted from the spec. It then writes the decorated size plus
        // margins into measuredDimension and returns the view to the recycler.
        final View child = recycler.getViewForPosition(i);
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();

        final int hMargin = p.leftMargin + p.rightMargin;
        final int vMargin = p.topMargin + p.bottomMargin;
        final int hDecoration = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        final int vDecoration = getTopDecorationHeight(child) + getBottomDecorationHeight(child);

        child.measure(getChildMeasureSpec(widthSpec, hPadding + hMargin + hDecoration, p.width, canScrollHorizontally()),
                getChildMeasureSpec(heightSpec, vPadding + vMargin + vDecoration, p.height, canScrollVertically()));
        measuredDimension[0] = getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
        measuredDimension[1] = getDecoratedMeasuredHeight(child) + p.bottomMargin + p.topMargin;
        recycler.recycleView(child);
    }
}
