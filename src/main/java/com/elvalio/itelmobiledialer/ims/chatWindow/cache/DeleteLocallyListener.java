/*
 * Deletes the selected messages on this device only, after the user confirms. It gathers every
 * selected message id and removes each message's local file and thumbnail. It then passes the id
 * list once to GroupMessageRepository or MessageRepository, depending on ActivityTracker.active.
 * Unlike the delete-for-everyone path, it sends no request through MessageSender. It ends with a
 * toast, clears the selection and dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.GroupMessageRepository;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.MessageRepository;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

final class DeleteLocallyListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The list is sized to the selection up front; an empty selection still reaches the
        // repository call, with an empty list.
        ArrayList<String> idsToCount
                = new ArrayList<>(
                MessageSelection.selectedMessages.size());

        for (ChatMessage messageInfo : MessageSelection.selectedMessages) {

            idsToCount.add(messageInfo.messageId);

            DialerUtils.deleteFiles(
                    messageInfo.filePath,
                    messageInfo.thumbnailPath);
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

        ToastUtil.show(
                ResourceHelper.getString(R.string.deleted)
        );
        MessageSelection.clearSelection();
        dialog.dismiss();
    }
}
