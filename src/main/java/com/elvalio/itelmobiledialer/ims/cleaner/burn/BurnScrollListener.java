/*
 * Follows vertical scrolling of the burn-time wheel. When movement comes to rest between rows, it
 * animates the list the remaining distance so a row sits exactly on a boundary. The end of that
 * animation goes to BurnAnimationListener, which reads the package-visible manager field.
 * totalScrolled adds up every dy for the life of the listener. scrolledSinceIdle tells a real stop
 * apart from an idle state reached without any movement.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.customview.SmoothScrollLinearLayoutManager;

final class BurnScrollListener extends RecyclerView.OnScrollListener {
    int totalScrolled = 0;
    boolean scrolledSinceIdle = false;
    int lastDx = 0;
    final SmoothScrollLinearLayoutManager manager;
    final int itemSize;
    final RecyclerView recyclerView;

    BurnScrollListener(SmoothScrollLinearLayoutManager manager, int itemSize, RecyclerView recyclerView) {
        this.manager = manager;
        this.itemSize = itemSize;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Any drag, or a settle that starts with no movement since the last idle, resets all three
        // rows to normal 16sp text. The bold middle row returns only when a snap animation ends.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || (newState == RecyclerView.SCROLL_STATE_SETTLING && !scrolledSinceIdle)) {
            ((TextView) manager.getChildAt(0)).setTypeface(null, Typeface.NORMAL);
            ((TextView) manager.getChildAt(0)).setTextSize(16);
            ((TextView) manager.getChildAt(1)).setTypeface(null, Typeface.NORMAL);
            ((TextView) manager.getChildAt(1)).setTextSize(16);
            ((TextView) manager.getChildAt(2)).setTypeface(null, Typeface.NORMAL);
            ((TextView) manager.getChildAt(2)).setTextSize(16);
        }

        // Java's % keeps the sign of totalScrolled, so diff lies between -itemSize and itemSize.
        // For example, with itemSize 120 and totalScrolled -250, diff is -10.
        int diff = totalScrolled % itemSize;

        // snap to the nearest row once scrolling has stopped
        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledSinceIdle) {
            if (diff != 0) {
                // lastDx holds the last dy, so its sign gives the direction of travel. The 60 used
                // here is a fixed pixel threshold, independent of itemSize. Moving up with
                // itemSize 120 and diff -80, the list scrolls -(120-80) = -40 onward to the next
                // boundary. With diff -30 it scrolls 30 back.
                if (lastDx < 0) {
                    if (diff <= -60) {
                        animateScroll(this.recyclerView, -(itemSize + diff));
                    } else {
                        animateScroll(this.recyclerView, -diff);
                    }
                } else {
                    // Moving down, an offset of up to 60 px goes back, so diff 30 scrolls -30. A
                    // larger one goes forward, so diff 90 scrolls 120-90 = 30.
                    if (diff <= 60) {
                        animateScroll(this.recyclerView, -diff);
                    } else {
                        animateScroll(this.recyclerView, (itemSize - diff));
                    }
                }
            }
        }
        // Cleared on every state change, so a later idle with no movement in between never snaps
        // again.
        scrolledSinceIdle = false;
    }

    private void animateScroll(RecyclerView recyclerView, int speed) {
        ScrollAnimation animation = new ScrollAnimation(recyclerView, speed);
        // The duration scales with distance at 500 ms per 60 px: a 30 px snap takes 250 ms and a
        // -90 px snap takes 750 ms.
        animation.setDuration((long) (Math.abs(((float) speed / 60)) * 500));
        animation.setAnimationListener(new BurnAnimationListener(this));
        this.recyclerView.startAnimation(animation);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // lastDx stores the vertical delta dy, whose sign picks the snap direction in
        // onScrollStateChanged.
        lastDx = dy;
        totalScrolled += dy;
        scrolledSinceIdle = true;
        Log.v("applyTransform", "onScrolled: "+(totalScrolled%itemSize));

        // The center of the first child is computed only while both statics are still zero.
        // Because they are static, the value carries over to later dialogs.
        if (BurnTimerDialog.centerX == 0 && BurnTimerDialog.centerY == 0) {
            BurnTimerDialog.centerX = manager.getChildAt(0).getWidth() / 2f;
            BurnTimerDialog.centerY = manager.getChildAt(0).getHeight() / 2f;
        }
    }
}
