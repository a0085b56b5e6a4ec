/*
 * Handles a tap on the retry button of a chat message. The button is hidden, then a message with
 * direction 1 is resent. Otherwise the message is resent if its local file is missing; if the file
 * exists, one of two repository calls runs, chosen by ActivityTracker.chatActive, before the file
 * is sent again under the id parsed from the message content.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallTypeParser;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.GroupMessageRepository.GroupMessageWriter;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.MessageRepository.MessageCounter;

import java.io.File;

final class RetryClickListener implements View.OnClickListener {
    final StatusMessageViewHolder holder;
    final ChatMessage message;

    RetryClickListener(StatusMessageViewHolder holder, ChatMessage message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        // Hidden at once, so it cannot be tapped again before the next bind decides its
        // visibility.
        holder.retryButton.setVisibility(View.GONE);

        if (message.direction == 1) {
            MessageSender.getRequestBuilder().resend(message);
        } else {
            File f = new File(message.filePath);

            if (!f.exists()) {
                MessageSender.getRequestBuilder().resend(message);
            } else {
                if (ActivityTracker.chatActive) {
                    GroupMessageWriter.deleteGroupMessages(message.address);
                } else {
                    MessageCounter.countMessages(message.address);
                }

                MessageSender.getRequestBuilder().sendFile(message.filePath, CallTypeParser.extractFileId(message.content));
            }
        }

    }
}
