/*
 * LinearLayoutManager for the task list that reports it cannot scroll vertically, using the
 * fragment's activity as its context.
 */
package com.elvalio.itelmobiledialer.taskmanagement.tasklist;

import androidx.recyclerview.widget.LinearLayoutManager;

final class NonScrollingLayoutManager extends LinearLayoutManager {
    final TaskListFragment fragment;

    NonScrollingLayoutManager(TaskListFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }
}
