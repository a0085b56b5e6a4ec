package com.elvalio.itelmobiledialer.taskmanagement.tasklist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the newest comment in view: when the comment list is laid out shorter than before (the
 * keyboard opened), it scrolls the list back to its last row.
 */
final class RecyclerLayoutListener implements View.OnLayoutChangeListener {
    final TaskListFragment fragment;

    RecyclerLayoutListener(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final RecyclerView recyclerView = fragment.recyclerView;
        // The adapter is attached only once the first comments are loaded.
        if (bottom < oldBottom && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            recyclerView.post(() -> recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1));
        }
    }
}
