/*
 * Decides what SplashScreenActivity does after a Dexter multi-permission request. If any
 * permission is permanently denied, or all are granted, app services start. If some are denied but
 * can still be asked for, the request is repeated through requestPermissions. Rationale callbacks
 * continue the request at once, so this listener shows no explanation of its own before the system
 * prompt.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.elvalio.pbxdialer.R;

import java.util.List;

final class SplashPermissionsListener implements MultiplePermissionsListener
{
    final SplashScreenActivity activity;
    
    SplashPermissionsListener(SplashScreenActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
    {
        token.continuePermissionRequest();
    }
    
    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport report)
    {
        if (report.isAnyPermissionPermanentlyDenied()) {
            activity.startAppServices();
        } else {
            if (!report.areAllPermissionsGranted()) {
                this.activity.getString(R.string.bubbltone_permission_message_denied);
                this.activity.requestPermissions();
            } else {
                activity.startAppServices();
            }
        }
    }
}
