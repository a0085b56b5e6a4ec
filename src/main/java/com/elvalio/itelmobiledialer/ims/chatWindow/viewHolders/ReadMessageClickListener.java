/*
 * Handles taps on a message's quote box. ChatMessageViewHolder attaches it only when the message
 * has a quote.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;
import com.elvalio.itelmobiledialer.util.databaseUtil.DBTaskIdentifier;
import com.elvalio.itelmobiledialer.util.databaseUtil.DatabaseTaskRunner;

final class ReadMessageClickListener implements View.OnClickListener
{
    final ChatMessageViewHolder holder;
    final ChatMessage message;

    ReadMessageClickListener(final ChatMessageViewHolder holder, final ChatMessage message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void onClick(final View v) {
        // In selection mode, a tap toggles this message's selection instead of opening the quote.
        // Otherwise the quoted message is read asynchronously by quotedMessageId, and the result
        // is handed to a QuoteCursorCallback that holds this listener.
        if (MessageSelection.hasSelection) {
            MessageSelection.toggleSelection(this.message);
        }
        else {
            DatabaseTaskRunner.getInstance().readAsync(DBTaskIdentifier.ReadMessageByOCID, this.message.quotedMessageId, new QuoteCursorCallback(this));
        }
    }
}
