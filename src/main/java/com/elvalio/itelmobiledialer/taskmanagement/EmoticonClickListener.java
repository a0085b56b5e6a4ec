/*
 * Opens the emoji panel for the task detail comment field by handing the emoticon button over to
 * the emoji popup and clicking it once.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.view.View;

final class EmoticonClickListener implements View.OnClickListener {
    final TaskDetailActivity activity;
    EmoticonClickListener(TaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Removing this listener first keeps the performClick at the end from calling back into
        // this method.
        activity.emoticonButton.setOnClickListener(null);
        activity.emojiPopup.ShowEmojIcon();
        activity.emojiPopup.closeEmojIcon();
        activity.emoticonButton.performClick();
    }
}
