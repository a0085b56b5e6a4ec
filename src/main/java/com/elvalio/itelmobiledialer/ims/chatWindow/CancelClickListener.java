/*
 * Handles the chat input's cancel button. In bottom input mode it clears the text field and resets
 * the input area. Otherwise it leaves quote mode and cancels any edit in progress.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final ChatWindowActivity activity;

    CancelClickListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.bottomInputMode) {
            activity.messageInput.setText(null);
            activity.resetInputArea();
        } else {
            activity.exitQuoteMode();
            activity.cancelEdit();
        }
    }
}
