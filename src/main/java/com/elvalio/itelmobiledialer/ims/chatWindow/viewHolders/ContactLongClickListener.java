/*
 * Long-pressing a shared-contact bubble toggles that message in MessageSelection, and returning
 * true consumes the press, so no click is delivered after it.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;

final class ContactLongClickListener implements View.OnLongClickListener {
    final ContactMessageViewHolder holder;
    final ChatMessage message;

    ContactLongClickListener(ContactMessageViewHolder holder, ChatMessage message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View v) {
        MessageSelection.toggleSelection(message);
        return true;
    }
}
