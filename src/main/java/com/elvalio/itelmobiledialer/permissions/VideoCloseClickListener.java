/*
 * Dialog button handler that finishes the video permission request activity on any press; this
 * handler sets no result.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.content.DialogInterface;

final class VideoCloseClickListener implements DialogInterface.OnClickListener {
    final VideoPermissionRequestActivity activity;

    VideoCloseClickListener(VideoPermissionRequestActivity videoPermissionRequestActivity) {
        this.activity = videoPermissionRequestActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
