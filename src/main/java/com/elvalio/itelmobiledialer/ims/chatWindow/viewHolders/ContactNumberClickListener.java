/*
 * Handles a tap on a shared-contact bubble whose vCard number matched an entry in
 * AppDataCache.contactsByKey, by opening the chat window for that contact. A tap during message
 * selection only toggles this message, and a hidden name view makes the tap do nothing. Otherwise
 * the chat target is reset and then set to the message's address before the chat opens.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ChatTargetTracker;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

final class ContactNumberClickListener implements View.OnClickListener {
    final ContactMessageViewHolder holder;
    final ChatMessage message;
    final String phoneNumber;
    /**
     * The normalized number that was found as a map key; the chat opens for it rather than for
     * phoneNumber.
     */
    final String contactKey;

    ContactNumberClickListener(ContactMessageViewHolder holder, ChatMessage message, String phoneNumber, String requestKey) {
        this.holder = holder;
        this.message = message;
        this.phoneNumber = phoneNumber;
        this.contactKey = requestKey;
    }

    @Override
    public final void onClick(View v) {
        if (MessageSelection.hasSelection) {
            MessageSelection.toggleSelection(message);
            return;
        }

        if (holder.contactNameView.getVisibility() == View.GONE) {
            return;
        }

        ChatTargetTracker.reset();
        ChatTargetTracker.setTarget(phoneNumber);

        ChatWindowLauncher.openChat(AppContextHolder.getInstance().getContext(), contactKey);
    }
}
