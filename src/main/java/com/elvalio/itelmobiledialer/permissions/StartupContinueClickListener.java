/*
 * Handles the continue button of the startup permissions screen. If nothing is missing, it reports
 * RESULT_OK, restarts DialerService when needed and closes the activity; otherwise it asks the
 * system for the missing startup permissions.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.elvalio.itelmobiledialer.service.DialerService;

final class StartupContinueClickListener implements View.OnClickListener {
    final StartupPermissionsActivity activity;

    StartupContinueClickListener(StartupPermissionsActivity startupPermissionsActivity) {
        this.activity = startupPermissionsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Below API 23, permissions are granted at install time, so the screen finishes without
        // checking.
        if (Build.VERSION.SDK_INT < 23 || PermissionUtil.getUngrantedStartupPermissions(this.activity).length <= 0) {
            this.activity.setResult(Activity.RESULT_OK);
            // Restart the dialer service when the activity was launched by it
            if (!(this.activity.openedFrom == null || !this.activity.openedFrom.equals(DialerService.class.getCanonicalName()))) {
                this.activity.startService(new Intent(this.activity, DialerService.class));
            }
            this.activity.finish();
            return;
        }
        Log.i("StartupPermissions", "Required permissions not granted. Requesting permissions.");
        // The missing list is built again here. 111 comes back as the request code in the
        // activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this.activity, PermissionUtil.getUngrantedStartupPermissions(this.activity), 111);
    }
}
