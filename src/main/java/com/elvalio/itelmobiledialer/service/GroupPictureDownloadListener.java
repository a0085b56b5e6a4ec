/*
 * Download callback for a group profile picture from ProfileManager. It only logs whether the
 * download succeeded; the URL, the thumbnail flag and the held service go unused.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.profile.ProfileManager;

final class GroupPictureDownloadListener implements ProfileManager.DownloadCallback {

    final DialerService service;

    GroupPictureDownloadListener(DialerService service) {
        this.service = service;
    }

    @Override
    public void onDownloadFinished(String url, Boolean isSuccessful, boolean isThumbnail) {
        Log.d("Morgan", "Group profile picture ReDownload is Successful: " + isSuccessful);
    }
}
