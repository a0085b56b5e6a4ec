/*
 * Turns the Delete row of the chat-history options into a yes/no prompt. The item's number, group
 * id, broadcast id, thread type and encryption flag go to DeleteConfirmClickListener, which
 * deletes on Yes.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatHistory.ChatHistoryItem;

final class DeleteHistoryClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final Activity activity;
    final ChatHistoryItem historyEntry;
    final Dialog dialog;

    DeleteHistoryClickListener(DialogHelper owner, Activity activity, ChatHistoryItem historyEntry, Dialog dialog) {
        this.owner = owner;
        this.activity = activity;
        this.historyEntry = historyEntry;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        DialogHelper dialogHelper = owner;
        Activity activity = this.activity;
        ChatHistoryItem item = historyEntry;
        String number = item.getNumber();
        String groupId = item.getGroupId();
        int broadcastId = item.getBroadCastId();
        // Encryption becomes 1 or 0, and deleteConversation later receives it as its messageType.
        int messageType = item.isEncrypted() ? 1 : 0;
        int threadMessageType = item.getMessageType();
        // The prompt is built on the passed activity rather than the helper's context.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage("Do you want to delete this item?")
                .setPositiveButton("Yes", new DeleteConfirmClickListener(dialogHelper, broadcastId, threadMessageType, number, groupId, messageType))
                .setNegativeButton("No", (DialogInterface.OnClickListener) null);
        androidx.appcompat.app.AlertDialog d = builder.create();
        d.show();
        // The options dialog closes after the prompt is shown. The prompt keeps the captured
        // values, so it does not depend on the closed dialog.
        dialog.dismiss();
    }
}
