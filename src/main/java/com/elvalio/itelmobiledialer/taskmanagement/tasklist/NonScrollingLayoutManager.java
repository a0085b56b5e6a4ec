package com.elvalio.itelmobiledialer.taskmanagement.tasklist;

import androidx.recyclerview.widget.LinearLayoutManager;

final class NonScrollingLayoutManager extends LinearLayoutManager {
    final TaskListFragment fragment;

    NonScrollingLayoutManager(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Always answers false, whatever the list state.
     */
    @Override
    public final boolean g() {
        return false;
    }
}
