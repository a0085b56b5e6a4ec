/*
 * Tap handler for a message row: it acts only in selection mode, where the tap toggles the bound
 * message in MessageSelection.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;

final class RowClickListener implements View.OnClickListener {
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    RowClickListener(ChatMessageViewHolder chatMessageViewHolder, ChatMessage chatMessage) {
        this.holder = chatMessageViewHolder;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View v) {
        // hasSelection is static state that every row reads, so all rows change behaviour together
        // when it changes.
        if (MessageSelection.hasSelection) {
            MessageSelection.toggleSelection(message);
        }
    }
}
