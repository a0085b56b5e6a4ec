package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;

final class ItemClickListener3 implements View.OnClickListener {
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    ItemClickListener3(ChatMessageViewHolder chatMessageViewHolder, ChatMessage chatMessage) {
        this.holder = chatMessageViewHolder;
        this.message = chatMessage;
    }

    /**
     * This does something only in selection mode, flipping this message's selected state.
     * Otherwise the tap is ignored.
     */
    @Override
    public final void onClick(View v) {
        if (MessageSelection.hasSelection) {
            MessageSelection.toggleSelection(message);
        }
    }
}
