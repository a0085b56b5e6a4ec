/*
 * Receives the result of an attachment download started by the group branch of
 * MessageHistoryFetcher and updates the stored message row. On success it either hands a
 * long-message file to FileMessageHelper or restores the delivery status held back while the
 * download ran. On failure it marks the row with status 404.
 */
package com.elvalio.itelmobiledialer.service.imhistory;

import android.util.Log;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.FileMessageHelper;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

/**
 * Callback for group-chat media download completion (used during history sync).
 */
final class GroupChatDownloadCallback implements com.elvalio.itelmobiledialer.profile.ProfileManager.DownloadCallback {
    final MessageHistoryFetcher owner;
    /**
     * The status the row would have had; the row is stored with 1000 until this callback sets it.
     */
    final short deliveryStatus;
    final com.elvalio.itelmobiledialer.signalling.SipProvider signalling;
    final com.elvalio.itelmobiledialer.database.MessageRow message;

    GroupChatDownloadCallback(MessageHistoryFetcher owner, short deliveryStatus, com.elvalio.itelmobiledialer.signalling.SipProvider signalling, com.elvalio.itelmobiledialer.database.MessageRow message) {
        this.owner = owner;
        this.deliveryStatus = deliveryStatus;
        this.signalling = signalling;
        this.message = message;
    }

    @Override
    public final void onDownloadFinished(String callerId, Boolean isDownloadSuccessful, boolean isGroup) {
       Log.w("IMHistoryFetchingUtil", "callerID: " + callerId + " isDownloadSuccessful: " + isDownloadSuccessful + " isGroup: " + isGroup + " status: " + deliveryStatus);
        // isDownloadSuccessful is a Boolean that is unboxed here, so it must not be null.
        if (isDownloadSuccessful) {
            if (callerId.contains("::longMessage")) {
                // Only the text before the marker is passed; for example, "m1::longMessage" yields
                // "m1".
                FileMessageHelper.processDownloadedFile(signalling.getDialerService(), callerId.split("::longMessage")[0], isGroup);
            }
            else {
                if (isGroup) {
                    // The edit count comes from the row as it was when the download started.
                    DataHelper.getInstance(AppContextHolder.getInstance().getContext()).setGroupMessageDeliveryStatus(callerId, deliveryStatus, message.editCount);
                }
                else {
                    DataHelper.getInstance(AppContextHolder.getInstance().getContext()).setMessageDeliveryStatus(callerId, deliveryStatus, message.editCount);
                }
            }
        }
        else {
            // The marker is stripped the same way, so the 404 lands on the base message id.
            if (callerId.contains("::longMessage"))
                callerId = callerId.split("::longMessage")[0];

            if (isGroup) {
                DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateGroupMessageDeliveryStatus(callerId, 404);
            }
            else {
                DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateMessageDeliveryStatus(callerId, 404);
            }
        }
    }
}
