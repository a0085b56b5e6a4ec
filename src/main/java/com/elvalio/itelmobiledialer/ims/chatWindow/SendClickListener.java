/*
 * Handles the send button. In bottom input mode it hands the trimmed input text to the current
 * bottom fragment if that fragment accepts text. Otherwise the activity sends the typed message.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.TextInsertListener;

final class SendClickListener implements View.OnClickListener {
    final ChatWindowActivity activity;

    SendClickListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.bottomInputMode) {
            if (activity.currentBottomFragment != null && activity.currentBottomFragment instanceof TextInsertListener) {
                // The text is read and trimmed before the field is cleared. When the fragment is
                // null or does not implement TextInsertListener, the field is left unchanged.
                String sendMessage = activity.messageInput.getText().toString().trim();
                activity.messageInput.setText(null);
                ((TextInsertListener) activity.currentBottomFragment).insertText(sendMessage);
            }
        } else {
            activity.sendTypedMessage();
        }
    }
}
