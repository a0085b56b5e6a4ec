/*
 * Dialog button handler that closes the startup permissions activity on any press, without setting
 * a result itself.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.content.DialogInterface;

final class StartupCloseClickListener implements DialogInterface.OnClickListener {
    final StartupPermissionsActivity activity;

    StartupCloseClickListener(StartupPermissionsActivity startupPermissionsActivity) {
        this.activity = startupPermissionsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
