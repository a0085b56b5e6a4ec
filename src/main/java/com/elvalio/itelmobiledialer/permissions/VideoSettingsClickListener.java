package com.elvalio.itelmobiledialer.permissions;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class VideoSettingsClickListener implements DialogInterface.OnClickListener {
    final VideoPermissionRequestActivity activity;

    VideoSettingsClickListener(VideoPermissionRequestActivity videoPermissionRequestActivity) {
        this.activity = videoPermissionRequestActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Opens this app's system details screen, where permanently denied camera or microphone
        // access can be granted.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", this.activity.getPackageName(), null));
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, so settings open in their own task.
        intent.addFlags(268435456);
        this.activity.startActivity(intent);
        dialogInterface.dismiss();
    }
}
