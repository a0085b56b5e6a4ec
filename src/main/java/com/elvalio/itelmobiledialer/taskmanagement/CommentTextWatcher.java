/*
 * Shows the task detail screen's send button while the comment field holds text and hides it with
 * GONE once the field is empty, so the button is offered only when there is something to send.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class CommentTextWatcher implements TextWatcher {
    final TaskDetailActivity activity;
    CommentTextWatcher(TaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Runs after every edit, including clears; for example, the clear after a send drops the
        // length to 0 and hides the button.
        if (s.length() > 0) {
            activity.sendButton.setVisibility(View.VISIBLE);
        } else {
            activity.sendButton.setVisibility(View.GONE);
        }
    }
}
