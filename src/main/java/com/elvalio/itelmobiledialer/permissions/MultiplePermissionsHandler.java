/*
 * Receives the result of a multi-permission request made through the Dexter library and turns it
 * into one granted or rejected call on an AppPermissionListener. When any permission is
 * permanently denied, it can instead pass the activity and a message to
 * PermissionActivityHelper.showSettingsDialog. A rationale prompt is answered by continuing the
 * request at once.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.app.Activity;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

final class MultiplePermissionsHandler implements MultiplePermissionsListener {
    final Activity activity;
    final AppPermissionListener listener;
    final boolean openSettingsOnDenial;
    final String settingsMessage;

    MultiplePermissionsHandler(
        boolean openSettingsOnDenial, Activity activity, String settingsMessage,
        AppPermissionListener listener) {
        this.openSettingsOnDenial = openSettingsOnDenial;
        this.activity = activity;
        this.settingsMessage = settingsMessage;
        this.listener = listener;
    }

    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport report) {
        // Permanent denial is tested before full grant, so a single permanently denied permission
        // decides the outcome. On the settings-dialog path the listener gets no call at all.
        if (report.isAnyPermissionPermanentlyDenied()) {
            // Permanently denied permissions can only be granted from the app settings
            if (this.openSettingsOnDenial) {
                PermissionActivityHelper.showSettingsDialog(this.activity, this.settingsMessage);
            } else {
                this.listener.onPermissionRejected();
            }
        } else if (report.areAllPermissionsGranted()) {
            this.listener.onPermissionGranted();
        } else {
            this.listener.onPermissionRejected();
        }
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(
        List<PermissionRequest> permissions, PermissionToken token) {
        // Proceeds with the system request without showing any rationale of its own.
        token.continuePermissionRequest();
    }
}
