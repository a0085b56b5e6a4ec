/*
 * Maps the feedback spinner position to the task's feedback value, keeping position 0 for no
 * feedback.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.view.View;
import android.widget.AdapterView;

final class FeedbackSelectedListener implements AdapterView.OnItemSelectedListener {
    final TaskCreateActivity activity;
    FeedbackSelectedListener(TaskCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 stores -1, and any later position is shifted down by one; for example,
        // position 3 stores 2, which the detail screen shows again as ratingNames[3].
        if (position == 0) {
            activity.task.setFeedback((short) (-1));
        } else {

            activity.task.setFeedback((short) (position - 1));
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
