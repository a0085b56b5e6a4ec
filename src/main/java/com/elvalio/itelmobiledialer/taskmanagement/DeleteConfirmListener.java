/*
 * Deletes a task once the user confirms in the delete dialog. It uses the task id and adapter held
 * by the TaskItemLongClickListener that built the dialog. It removes the row from DataHelper,
 * shows a toast, and broadcasts a delete message to the task's group. It then refreshes the
 * adapter and closes the dialog.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final TaskItemLongClickListener longClickListener;

    DeleteConfirmListener(TaskItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The local delete runs before anything is sent, so the row is gone even if the broadcast
        // step throws.
        DataHelper.getInstance(this.longClickListener.adapter.fragment.getContext()).deleteTask(this.longClickListener.taskId);
        Toast.makeText(this.longClickListener.adapter.fragment.getContext(), "Task deleted", Toast.LENGTH_SHORT).show();
        // The group is looked up by the task id and sent on the "outgoinggroupmessage" action,
        // with the delete payload that TaskMessageHandler builds from that id.
        TaskMessageHandler.sendTaskBroadcast(this.longClickListener.adapter.fragment.getContext(), "outgoinggroupmessage", DataHelper.getInstance(this.longClickListener.adapter.fragment.getActivity()).getGroupIdByName(this.longClickListener.taskId), TaskMessageHandler.deleteTaskToJson(this.longClickListener.taskId));
        // The adapter still holds the cursor it was given. The refreshed list comes from the
        // loader, which watches DataHelper.tasksUri.
        this.longClickListener.adapter.notifyDataSetChanged();
        dialogInterface.dismiss();
    }
}
