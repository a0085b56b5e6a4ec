/*
 * A long press on a quote preview logs the message content and toggles its selection, the same
 * behaviour as the row and item long-press listeners.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;

final class QuotePreviewLongClickListener implements View.OnLongClickListener {
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    QuotePreviewLongClickListener(ChatMessageViewHolder chatMessageViewHolder, ChatMessage chatMessage) {
        this.holder = chatMessageViewHolder;
        this.message = chatMessage;
    }

    @Override
    public final boolean onLongClick(View view) {
        ChatMessageViewHolder.chatLog.log("onLongClick " + message.content);
        MessageSelection.toggleSelection(message);
        // Returning true marks the long press as handled, so no click is delivered for it.
        return true;
    }
}
