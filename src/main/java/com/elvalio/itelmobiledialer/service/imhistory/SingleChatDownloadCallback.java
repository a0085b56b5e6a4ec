/*
 * Applies the outcome of an attachment download started by the one-to-one branch of
 * MessageHistoryFetcher to the stored row, picking the group or one-to-one table by the isGroup
 * flag. A successful long-message download goes to FileMessageHelper, and other successes set the
 * delivery status captured before the row was stored as 1000. Failures set status 404.
 */
package com.elvalio.itelmobiledialer.service.imhistory;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.FileMessageHelper;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

/**
 * Callback for single-chat media download completion (used during history sync).
 */
final class SingleChatDownloadCallback implements com.elvalio.itelmobiledialer.profile.ProfileManager.DownloadCallback {
    /** Outer instance. */
    final MessageHistoryFetcher owner;
    /** Signalling provider. */
    final com.elvalio.itelmobiledialer.signalling.SipProvider signalling;
    /** Delivery status code to apply on download. */
    final short deliveryStatus;
    /** The associated message record. */
    final com.elvalio.itelmobiledialer.database.MessageRow message;

    SingleChatDownloadCallback(MessageHistoryFetcher owner, com.elvalio.itelmobiledialer.signalling.SipProvider signalling, short deliveryStatus, com.elvalio.itelmobiledialer.database.MessageRow message) {
        this.owner = owner;
        this.signalling = signalling;
        this.deliveryStatus = deliveryStatus;
        this.message = message;
    }

    @Override
    public final void onDownloadFinished(String callerId, Boolean isDownloadSuccessful, boolean isGroup) {
        // Unboxes the Boolean, which therefore must not be null.
        if (isDownloadSuccessful) {
            if (callerId.contains("::longMessage")) {
                // split keeps the text before the first "::longMessage"; for example,
                // "id7::longMessage" gives "id7".
                FileMessageHelper.processDownloadedFile(signalling.getDialerService(), callerId.split("::longMessage")[0], isGroup);
            }
            else {
                if (isGroup) {
                    DataHelper.getInstance(AppContextHolder.getInstance().getContext()).setGroupMessageDeliveryStatus(callerId, deliveryStatus, message.editCount);
                }
                else {
                    // Writes the deferred status with the edit count of the row as captured when
                    // the download began.
                    DataHelper.getInstance(AppContextHolder.getInstance().getContext()).setMessageDeliveryStatus(callerId, deliveryStatus, message.editCount);
                }
            }
        }
        else {
            // Stripped so the 404 is written against the base message id, not the marked one.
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
