/*
 * Deletes a burning message and forgets its pending state. ChatMessageViewHolder creates one
 * during bind and passes it to FireEffect.start. onFinished then removes the stored message and
 * drops its id from BurnMessageHelper.pendingMessages.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ChatHelperConstants;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.cleaner.callback.Callback;
import com.elvalio.itelmobiledialer.service.burn.BurnMessageHelper;

final class BurnExpiryCallback implements Callback
{
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    BurnExpiryCallback(final ChatMessageViewHolder holder, final ChatMessage message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void onFinished() {
        // The group flag and the chat id are read from static state when onFinished runs, not when
        // the callback is built. Group chats delete through deleteGroupMessage and other chats
        // through deleteMessage.
        if (ActivityTracker.isGroupChat) {
            DataHelper.getDefaultInstance().deleteGroupMessage(ChatHelperConstants.currentChatId, this.message.messageId);
        }
        else {
            DataHelper.getDefaultInstance().deleteMessage(ChatHelperConstants.currentChatId, this.message.messageId);
        }
        // Once the id leaves pendingMessages, a later bind of the same message no longer starts
        // the fire effect.
        BurnMessageHelper.pendingMessages.remove(this.message.messageId);
    }
}
