/*
 * Download callback that only logs whether a sent file was fetched again; messageId and isGroup
 * are ignored and no delivery status is written.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.profile.ProfileManager;

final class SentFileLogCallback implements ProfileManager.DownloadCallback {
    final DialerCommandReceiver receiver;

    SentFileLogCallback(DialerCommandReceiver dialerCommandReceiver) {
        super();
        receiver = dialerCommandReceiver;
    }

    @Override
    public final void onDownloadFinished(String messageId, Boolean isSuccessful, boolean isGroup) {
        Log.d("Alex", "ReDownloading sent file finishedCallerID: isSuccessful: " + isSuccessful);
    }
}
