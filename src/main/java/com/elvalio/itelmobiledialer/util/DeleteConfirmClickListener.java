/*
 * Runs a deletion once the user confirms the delete prompt. It picks one of three paths: a
 * broadcast, a native SMS thread or an in-app chat, based on the broadcast id and thread type it
 * was built with.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.DialogInterface;
import android.provider.Telephony;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.DataHelper;

import java.util.ArrayList;

final class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    final DialogHelper owner;
    /**
     * Holds the item's broadcast id; DeleteHistoryClickListener passes getBroadCastId() here.
     */
    final int threadId;
    final int threadType;
    final String address;
    final String groupId;
    /**
     * Holds 1 when the item is encrypted and 0 otherwise; it is forwarded to deleteConversation as
     * its messageType.
     */
    final int notifyMode;

    DeleteConfirmClickListener(DialogHelper owner, int threadId, int threadType, String address, String groupId, int notifyMode) {
        this.owner = owner;
        this.threadId = threadId;
        this.threadType = threadType;
        this.address = address;
        this.groupId = groupId;
        this.notifyMode = notifyMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A positive broadcast id ends the work here: only that broadcast's messages are removed,
        // with no thread or conversation cleanup.
        if (threadId > 0) {
            owner.deleteBroadcastMessages(threadId);
            return;
        }
        // types 3, 4 and 5 belong to native SMS threads
        boolean isNativeSms = threadType == 3
                || threadType == 4
                || threadType == 5;

        if (isNativeSms) {
            Log.d("this is only ", "an sms thread");
            String defaultSms = Telephony.Sms.getDefaultSmsPackage(owner.context);
            // Native SMS threads are deleted only while this app is the default SMS package.
            // Otherwise showSmsDeleteFailedAlert runs and nothing is deleted.
            if (owner.context.getPackageName().equals(defaultSms)) {
                ArrayList<String> threadIds = DataHelper.getInstance(owner.context).getThreadIds(address);
                if (threadIds.size() > 0) {
                    DataHelper.getInstance(owner.context).deleteThreads(threadIds);
                }
                owner.deleteConversation(address, groupId, notifyMode);
                dialog.dismiss();
            } else {
                owner.showSmsDeleteFailedAlert();
                dialog.dismiss();
            }
        } else {
            // Without a group id, whether null or empty, the app's own thread rows for the address
            // are removed first. Group chats skip that step and go straight to deleteConversation.
            if (groupId == null || groupId.length() == 0) {
                ArrayList<String> threadIds = DataHelper.getInstance(owner.context).getThreadIds(address);
                if (threadIds.size() > 0) {
                    DataHelper.getInstance(owner.context).deleteThreads(threadIds);
                }
            }
            owner.deleteConversation(address, groupId, notifyMode);
        }
    }
}
