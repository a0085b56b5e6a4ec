/*
 * Sends a typing indicator whenever the message input changes to non-empty text. It skips SMS
 * chats and chats whose id is in the typing-muted set. The other two callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.text.Editable;
import android.text.TextWatcher;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;

final class MessageTextWatcher implements TextWatcher {
    final ChatWindowActivity activity;

    MessageTextWatcher(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The check runs on every change, so each edit that leaves text in the field triggers a
        // send. Clearing the field to empty sends nothing.
        if (charSequence.length() > 0 && !activity.isSmsChat
                && !AppDataCache.typingMutedChats.contains(activity.chatId)) {
            MessageSender.getInstance().sendTypingIndicator();
        }
    }
}
