/*
 * Runnable that downloads the user's own profile picture, using the username as both source and
 * path along with the service password. When the download reports back, the username is removed
 * from downloadingPics whatever the status. Only status 0 saves callId as "mypichash", written
 * with commit.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.profile.ProfileManager;

import java.io.File;

final class PicHashUploadRunnable implements Runnable {

	final DialerService service;
    final String callId;

    PicHashUploadRunnable(final DialerService service, final String callId) {
        this.service = service;
        this.callId = callId;
    }

    @Override
    public final void run() {
		ProfileManager profileManager = new ProfileManager(service);
		File destFile = ProfileManager.getProfilePictureFile(service, null);
		String url = ProfileManager.profilePictureUrl;
		String source = service.getUsername();
		String password = service.getPassword();
		String path = service.getUsername();
		String hash = callId;

		profileManager.downloadImage(destFile, url, source, password, path, status -> {
			service.downloadingPics.remove(service.getUsername());
			if (status == 0) {
				service.preferences.edit().putString("mypichash", hash).commit();
			}
		});

	}

}
