/*
 * A long press on a message item logs the message content and toggles its selection, whether or
 * not a selection already exists.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;

final class ItemLongClickListener implements View.OnLongClickListener {
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    ItemLongClickListener(ChatMessageViewHolder chatMessageViewHolder, ChatMessage chatMessage) {
        this.holder = chatMessageViewHolder;
        this.message = chatMessage;
    }

    @Override
    public final boolean onLongClick(View view) {
        ChatMessageViewHolder.chatLog.log("onLongClick " + message.content);
        MessageSelection.toggleSelection(message);
        // Returning true consumes the long press, so the view's regular click listener does not
        // also fire for it.
        return true;
    }
}
