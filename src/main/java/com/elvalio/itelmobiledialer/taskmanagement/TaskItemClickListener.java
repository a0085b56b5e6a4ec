/*
 * Opens the detail screen for the task in a tapped list row. Each row gets its own instance, which
 * carries that row's task id and the adapter whose fragment starts the activity.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class TaskItemClickListener implements View.OnClickListener {
    final String taskId;
    final TaskListFragment.TaskListAdapter adapter;

    TaskItemClickListener(TaskListFragment.TaskListAdapter adapter, String taskId) {
        this.adapter = adapter;
        this.taskId = taskId;
    }

    @Override
    public final void onClick(View view) {
        DataHelper.getInstance(this.adapter.fragment.getActivity()).getTaskById(this.taskId);
        Intent taskDetailActivityIntent = new Intent(this.adapter.fragment.getContext(), TaskDetailActivity.class);
        // TaskDetailActivity receives the id under the "taskid" key.
        taskDetailActivityIntent.putExtra("taskid", this.taskId);
        // Starting from the fragment, not a bare context, keeps the launch tied to the fragment's
        // host activity.
        this.adapter.fragment.startActivity(taskDetailActivityIntent);
    }
}
