/*
 * Pauses the people selection screen's image loading while its list is flung or dragged and
 * resumes it when scrolling stops, logging the fling and resume changes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.util.Log;
import android.widget.AbsListView;

final class PeopleScrollListener implements AbsListView.OnScrollListener {

    final IMSPeopleSelectionActivity activity;

    PeopleScrollListener(IMSPeopleSelectionActivity a) {
        activity = a;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pause fetcher to ensure smoother scrolling when flinging
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            Log.d("", "fetcher paused");
            // Both fling and touch-scroll pause work so avatars are not decoded for rows that move
            // off screen straight away.
            activity.imageLoader.setPauseWork(true);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            activity.imageLoader.setPauseWork(true);
        } else {
            // Resume fetcher to ensure images are loaded when flinging is stopped
            Log.d("", "fetcher resumed");
            // Idle is the only remaining state, and it resumes fetching for the rows now visible.
            activity.imageLoader.setPauseWork(false);
        }
    }

    /**
     * Empty because only scroll-state changes matter here.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

}
