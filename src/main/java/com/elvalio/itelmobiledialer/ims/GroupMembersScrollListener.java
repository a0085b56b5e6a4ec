/*
 * Pauses the members dialog's image loading while the list is being flung or dragged and resumes
 * it once scrolling stops.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

final class GroupMembersScrollListener implements AbsListView.OnScrollListener {

    final GroupMembersDialogFragment fragment;

    GroupMembersScrollListener(GroupMembersDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pause fetcher to ensure smoother scrolling when flinging
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

            // Fling and touch-scroll both pause work, so bitmaps are not decoded for rows that
            // scroll past quickly.
            fragment.imageLoader.setPauseWork(true);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            fragment.imageLoader.setPauseWork(true);
        } else {
            // Resume fetcher to ensure images are loaded when flinging is stopped
            fragment.imageLoader.setPauseWork(false);
        }
    }

    /**
     * Empty because only scroll-state changes matter here.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

}
