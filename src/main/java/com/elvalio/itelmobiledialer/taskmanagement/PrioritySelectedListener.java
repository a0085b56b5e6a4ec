/*
 * Copies the selected spinner position unchanged into the task's status; for example, position 2
 * stores status 2. onNothingSelected leaves the value as it was.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.view.View;
import android.widget.AdapterView;

final class PrioritySelectedListener implements AdapterView.OnItemSelectedListener {
    final TaskCreateActivity activity;
    PrioritySelectedListener(TaskCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.task.setStatus((short) position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
