/*
 * Turns the selected spinner position into the task's priority, with position 0 meaning no
 * priority.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.view.View;
import android.widget.AdapterView;

final class StatusSelectedListener implements AdapterView.OnItemSelectedListener {

    final TaskCreateActivity activity;

    StatusSelectedListener(TaskCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Later positions shift down by one, so position 1 stores 0 and position 3 stores 2, while
        // position 0 stores -1.
        if (position > 0) {
            activity.task.setPriority((short) (position - 1));
        } else {
            activity.task.setPriority((short) (-1));
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
