/*
 * Dialog button handler on the video permission screen. It opens this app's details page in system
 * settings, where permanently denied permissions can be granted, then dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

final class VideoSettingsClickListener implements DialogInterface.OnClickListener {
    final VideoPermissionRequestActivity activity;

    VideoSettingsClickListener(VideoPermissionRequestActivity videoPermissionRequestActivity) {
        this.activity = videoPermissionRequestActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The package URI built from the app's own package name selects which app's details page
        // opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.activity.getPackageName(), null));
        // Settings open in their own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
        dialogInterface.dismiss();
    }
}
