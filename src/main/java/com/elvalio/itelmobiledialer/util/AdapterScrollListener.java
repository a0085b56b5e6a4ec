package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;

public final class AdapterScrollListener
        implements AbsListView.OnScrollListener {
    private boolean scrollPending = false;
    private int scrollState = 0;

    private androidx.cursoradapter.widget.CursorAdapter adapter;

    public final void onScroll(android.widget.AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public AdapterScrollListener(
            androidx.cursoradapter.widget.CursorAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A fling followed by a touch scroll and then idle gives no refresh. The pending flag stays set
     * until a later fling comes to rest.
     */
    public final void onScrollStateChanged(
            android.widget.AbsListView absListView, int state) {
        // Refresh the adapter once a fling has come to rest
        if (state == SCROLL_STATE_FLING)
            scrollPending = true;
        else if (state == SCROLL_STATE_IDLE && scrollState == SCROLL_STATE_FLING && scrollPending) {
            scrollPending = false;
            adapter.notifyDataSetChanged();
        }
        scrollState = state;
    }

    public final int getScrollState() {
        return scrollState;
    }
}
