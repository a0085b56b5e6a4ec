/*
 * Reacts to the settings screen's Google API connection. Once connected, it requests new Drive
 * contents and passes the result to SettingsGmsDriveResultCallback, which turns on emailing of all
 * calls. If the connection is suspended, it shows a toast and unchecks the switch.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class SettingsGmsConnectionCallbacks implements
        GoogleApiClient.ConnectionCallbacks {
    final SettingsActivity activity;

    SettingsGmsConnectionCallbacks(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        Log.d(activity.logTag, "onConnected: ");
        com.google.android.gms.drive.Drive.DriveApi.newDriveContents(activity.apiClient).setResultCallback(new SettingsGmsDriveResultCallback(this));
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        Log.d(activity.logTag, "onConnectionSuspended: ");
        ToastUtil.show(activity.getString(R.string.uploadFailedCauseSuspended));
        activity.emailAllCallsSwitch.setChecked(false);
    }
}
