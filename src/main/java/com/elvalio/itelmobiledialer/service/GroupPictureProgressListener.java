/*
 * Progress callback for a group profile picture download from ProfileManager. Each progress report
 * is only logged; the URL and the held service go unused.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.profile.ProfileManager;

final class GroupPictureProgressListener implements ProfileManager.ResponseCallback {

    final DialerService service;

    GroupPictureProgressListener(DialerService service) {
        this.service = service;
    }

    @Override
    public void onProgress(String url, String progress) {
        Log.d("Morgan", "Group profile picture ReDownload Progress: " + progress);
    }
}
