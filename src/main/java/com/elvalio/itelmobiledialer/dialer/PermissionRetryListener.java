/*
 * Handles both outcomes of a permission request the same way. Granted or rejected, it calls the
 * activity's requestPermissions again, so the recording permission chain starts over.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

class PermissionRetryListener implements AppPermissionListener {
    final CallFrameGUIActivity activity;

    PermissionRetryListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted() {
        activity.requestPermissions();
    }

    @Override
    public void onPermissionRejected() {
        activity.requestPermissions();
    }
}
