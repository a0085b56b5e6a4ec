/*
 * Download callback that, after a sent file is fetched again, writes the outcome as a delivery
 * status through DataHelper. It uses the static DialerService.instance as context rather than the
 * held receiver.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.profile.ProfileManager;

final class SentFileRetryCallback implements ProfileManager.DownloadCallback {
    final DialerCommandReceiver receiver;

    SentFileRetryCallback(DialerCommandReceiver dialerCommandReceiver) {
        super();
        receiver = dialerCommandReceiver;
    }

    @Override
    public final void onDownloadFinished(String messageId, Boolean isSuccessful, boolean isGroup) {
        Log.i("Alex", "ReDownloading sent file finishedCallerID: isSuccessful: " + isSuccessful);
        // Status 200 is written on success and 404 on failure. isGroup selects the group
        // update or the direct message update.
        if (isGroup) {
            // DialerService.instance must be set when this runs; for example, a failed group
            // download stores 404 for messageId.
            DataHelper.getInstance(DialerService.instance).updateGroupMessageDeliveryStatus(messageId, isSuccessful ? 200 : 404);
        } else {
            DataHelper.getInstance(DialerService.instance).updateMessageDeliveryStatus(messageId, isSuccessful ? 200 : 404);
        }
    }
}
