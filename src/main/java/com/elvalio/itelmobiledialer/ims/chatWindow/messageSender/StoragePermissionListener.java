/*
 * Reacts to the outcome of a storage permission request. On grant it starts a location lookup
 * whose result goes to a LocationResultHandler tied back to the originating task. On rejection
 * nothing happens.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.messageSender;

import com.elvalio.itelmobiledialer.ims.LocationFetcher;
import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

class StoragePermissionListener implements AppPermissionListener {
    final StoragePermissionTask task;

    StoragePermissionListener(final StoragePermissionTask task) {
        this.task = task;
    }

    @Override
    public void onPermissionGranted() {
        // The handler keeps this listener so it can reach task.sender when the location arrives.
        final LocationResultHandler locationCallback = new LocationResultHandler(this);

        new LocationFetcher().getLocation(
                AppContextHolder.getInstance().getContext(),
                locationCallback);
    }

    @Override
    public void onPermissionRejected() {
    }
}
