/*
 * Runnable that downloads the profile picture of the subscriber named by callId into that
 * subscriber's picture file, using the user's credentials.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.profile.ProfileManager;

import java.io.File;

final class ProfileImageUploadRunnable implements Runnable {

    final DialerService service;
    final String callId;
    final String imagePath;

    ProfileImageUploadRunnable(final DialerService service, final String callId, final String imagePath) {
        this.service = service;
        this.callId = callId;
        this.imagePath = imagePath;
    }

    @Override
    public final void run() {
		ProfileManager profileManager = new ProfileManager(service);
		File destFile = ProfileManager.getProfilePictureFile(service, callId);

		String url = ProfileManager.profilePictureUrl;
		String source = service.getUsername();
		String password = service.getPassword();
		String path = callId;
		String hash = callId;
		String image = imagePath;

		// On completion, callId is removed from downloadingPics regardless of status. Only status
		// 0 passes imagePath to DataHelper.updateSubscriber for that id.
		profileManager.downloadImage(destFile, url, source, password, path, status -> {
			service.downloadingPics.remove(hash);
			if (status == 0) {
				DataHelper.getInstance(service.getApplicationContext()).updateSubscriber(hash, image);
			}
		});

	}

}
