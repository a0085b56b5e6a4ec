/*
 * Handles a long press on a task row. Only lists whose adapter has task type 0 get a delete
 * confirmation dialog. Its Yes button goes to DeleteConfirmListener and its Cancel button to
 * DialogCancelListener, and both get this listener so they can reach the task id and adapter.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.view.View;

import com.elvalio.pbxdialer.R;

final class TaskItemLongClickListener implements View.OnLongClickListener {
    final String taskId;
    final TaskListFragment.TaskListAdapter adapter;

    TaskItemLongClickListener(TaskListFragment.TaskListAdapter adapter, String taskId) {
        this.adapter = adapter;
        this.taskId = taskId;
    }

    @Override
    public final boolean onLongClick(View view) {
        // For any other task type the long press does nothing visible.
        if (this.adapter.taskType == 0) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(adapter.fragment.getContext());
            builder.setMessage(R.string.do_you_want_to_delete_this_task);
            builder.setPositiveButton(R.string.yes, new DeleteConfirmListener(this));
            builder.setNegativeButton(adapter.fragment.getString(R.string.cancel), new DialogCancelListener(this));
            builder.create().show();
        }
        // Returning true consumes the long press even when no dialog is shown, so the row's tap
        // listener does not also fire.
        return true;
    }
}
