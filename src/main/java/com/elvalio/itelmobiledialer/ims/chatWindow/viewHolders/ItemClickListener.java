/*
 * A plain tap on a message item matters only in selection mode, where it toggles the bound message
 * in the shared MessageSelection state.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;

final class ItemClickListener implements View.OnClickListener {
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    ItemClickListener(ChatMessageViewHolder chatMessageViewHolder, ChatMessage chatMessage) {
        this.holder = chatMessageViewHolder;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View v) {
        // Outside selection mode the tap has no effect; only the long-press listeners toggle
        // without this check.
        if (MessageSelection.hasSelection) {
            MessageSelection.toggleSelection(message);
        }
    }
}
