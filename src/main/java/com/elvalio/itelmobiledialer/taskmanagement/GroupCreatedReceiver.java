/*
 * Finishes task creation in TaskCreateActivity once a group-created broadcast arrives. Any
 * broadcast whose extras carry the group-created key closes the progress dialog and the activity.
 * The task is sent, announced and saved only when its id resolves to a group id.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class GroupCreatedReceiver extends BroadcastReceiver {
    final TaskCreateActivity activity;
    GroupCreatedReceiver(TaskCreateActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle info = intent.getExtras();
        if (info != null && info.containsKey("com.elvalio.itelmobiledialer.message.group_created")) {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            if (!TextUtils.isEmpty(activity.task.getId())) {
                // The task id is looked up as a group name. The group id found replaces it before
                // the task is serialized, announced and saved.
                String groupId = DataHelper.getInstance(activity).getGroupIdByName(activity.task.getId());
                if (!TextUtils.isEmpty(groupId)) {
                    activity.task.setId(groupId);
                    TaskMessageHandler.sendTaskBroadcast(activity, "outgoinggroupmessage", groupId, TaskMessageHandler.taskToJson(activity.task));
                    TaskNotifier.notifyTaskCreated(activity, groupId, UserSession.getUsername(), activity.task);
                    DataHelper.getInstance(activity).saveTask(activity.task);
                    Toast.makeText(activity, "New Task has been created", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs whether or not a group id was found, so a failed lookup closes the screen
            // without sending or saving the task.
            activity.finish();
        }
    }
}
