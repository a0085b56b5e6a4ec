/*
 * A long press on a message row logs the message content and toggles that message in
 * MessageSelection, whether or not a selection exists yet.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;

final class RowLongClickListener implements View.OnLongClickListener {
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    RowLongClickListener(ChatMessageViewHolder chatMessageViewHolder, ChatMessage chatMessage) {
        this.holder = chatMessageViewHolder;
        this.message = chatMessage;
    }

    @Override
    public final boolean onLongClick(View view) {
        ChatMessageViewHolder.chatLog.log("onLongClick " + message.content);
        MessageSelection.toggleSelection(message);
        // Returning true consumes the gesture, so the view's click listener does not also run on
        // release.
        return true;
    }
}
