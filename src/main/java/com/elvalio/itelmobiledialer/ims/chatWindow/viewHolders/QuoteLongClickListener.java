/*
 * A long press on a quoted-message view logs the message content and toggles that message in
 * MessageSelection, without checking whether a selection is active.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;

final class QuoteLongClickListener implements View.OnLongClickListener {
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    QuoteLongClickListener(ChatMessageViewHolder chatMessageViewHolder, ChatMessage chatMessage) {
        this.holder = chatMessageViewHolder;
        this.message = chatMessage;
    }

    @Override
    public final boolean onLongClick(View view) {
        ChatMessageViewHolder.chatLog.log("onLongClick " + message.content);
        MessageSelection.toggleSelection(message);
        // Returning true consumes the press, so no click follows it.
        return true;
    }
}
