/*
 * Keeps an open TaskDetailActivity in step with task updates sent as broadcasts. It acts only when
 * the "updated_task" extra names the shown task, compared without case. If DataHelper still finds
 * a group id for that task, the screen is rebuilt in a fixed order: layout, then views, then data.
 * Otherwise the activity closes.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.pbxdialer.R;

final class TaskUpdateReceiver extends BroadcastReceiver {

    final TaskDetailActivity activity;

    TaskUpdateReceiver(TaskDetailActivity taskDetailActivity) {
        super();
        this.activity = taskDetailActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts without extras or without the key are ignored.
        if (extras == null || !extras.containsKey("updated_task")) {
            return;
        }
        String updatedTask = extras.getString("updated_task");
        // Updates for other tasks are ignored, so several detail screens can listen at once.
        if (!updatedTask.equalsIgnoreCase(this.activity.taskId)) {
            return;
        }
        if (DataHelper.getInstance(this.activity).getGroupIdByName(updatedTask) != null) {
            // The layout is set again before initViews and bindTask, so both work on the fresh
            // view tree.
            this.activity.setContentView(R.layout.task_detail_layout);
            this.activity.initViews();
            this.activity.bindTask();
            return;
        }
        // Finding no group id for the task is treated as the task being gone, so the detail screen
        // closes.
        this.activity.finish();
    }
}
