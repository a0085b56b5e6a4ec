/*
 * A tap on the quote preview toggles the bound message only while a selection is active, the same
 * rule the row and item tap listeners follow.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;

final class QuotePreviewClickListener implements View.OnClickListener {
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    QuotePreviewClickListener(ChatMessageViewHolder chatMessageViewHolder, ChatMessage chatMessage) {
        this.holder = chatMessageViewHolder;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View v) {
        // With no active selection the tap has no effect.
        if (MessageSelection.hasSelection) {
            MessageSelection.toggleSelection(message);
        }
    }
}
