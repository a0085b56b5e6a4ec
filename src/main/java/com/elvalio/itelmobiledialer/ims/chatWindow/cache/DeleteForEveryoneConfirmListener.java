/*
 * Carries out delete-for-everyone once the user confirms, working over every message in
 * MessageSelection.selectedMessages. For each one it records the message id, removes the local
 * file and thumbnail, and asks the MessageSender singleton to send a delete request. The collected
 * ids then go in a single call to GroupMessageRepository or MessageRepository, chosen by
 * ActivityTracker.active. A toast follows, and clearing the selection last also refreshes the
 * registered selection listener.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.GroupMessageRepository;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.MessageRepository;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

final class DeleteForEveryoneConfirmListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        /**
         * delete for everyone...
         */

        ArrayList<String> idsToCount
                = new ArrayList<>(
                MessageSelection.selectedMessages.size());

        // The loop reads the live selection list, so clearSelection must not run until the loop
        // has finished.
        for (ChatMessage messageInfo : MessageSelection.selectedMessages) {

            idsToCount.add(messageInfo.messageId);

            DialerUtils.deleteFiles(
                    messageInfo.filePath,
                    messageInfo.thumbnailPath);

            MessageSender
                    .getInstance()
                    .sendDeleteRequest(messageInfo);
        }

        if (ActivityTracker.active) {
            GroupMessageRepository
                    .GroupMessageWriter
                    .countGroupMessagesFor(
                            idsToCount);
        } else {
            MessageRepository
                    .MessageCounter
                    .countMessagesFor(
                            idsToCount);
        }

        ToastUtil.show(ResourceHelper.getString(R.string.deleted));
        MessageSelection.clearSelection();
        dialog.dismiss();
    }
}
