package com.elvalio.itelmobiledialer.ims.chatWindow;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

/**
 * Location granted: offer to share this device's location or ask for the peer's.
 */
class LocationPermissionListener implements AppPermissionListener {
    final ChatToolbarClickListener toolbarListener;

    LocationPermissionListener(final ChatToolbarClickListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    @Override
    public void onPermissionGranted() {
        toolbarListener.activity.showLocationOptions();
    }

    @Override
    public void onPermissionRejected() {
    }
}
