/*
 * Handles a failed Google API connection for the email-all-calls setting. Both paths uncheck the
 * switch. Without a resolution, a toast explains the failure; with one, the system resolution
 * screen is started under request code 1.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class SettingsGmsConnectionFailedListener implements
        GoogleApiClient.OnConnectionFailedListener {
    final SettingsActivity activity;

    SettingsGmsConnectionFailedListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        Log.d(activity.logTag, "onConnectionFailed: ");
        // With no way to recover, a toast is shown and the switch is cleared.
        if (!result.hasResolution()) {
            activity.emailAllCallsSwitch.setChecked(false);
            ToastUtil.show(activity.getString(R.string.uploadFailedCauseNotConnected));
            return;
        }
        Log.e(activity.logTag, "onConnectionFailed: has resolution.");
        // The switch is cleared before the resolution starts, so it stays off unless a later step
        // checks it again.
        activity.emailAllCallsSwitch.setChecked(false);
        try {
            result.startResolutionForResult(activity, 1);
        } catch (IntentSender.SendIntentException e) {
            Log.e(activity.logTag, "Exception while starting resolution activity", e);
        }
    }
}
