package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Runs when the GPS prompt is dismissed without a button.
 */
final class SettingsLocationCancelListener implements DialogInterface.OnCancelListener {
    final SettingsActivity activity;

    SettingsLocationCancelListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // GPS state is checked again here, since the user may have turned it on meanwhile; the
        // switch then shows sharing on as well.
        if (activity.isGpsEnabled()) {
            activity.prefs.edit().putBoolean("share_location", true).apply();
            activity.locationSwitch.setChecked(true);
        } else {
            activity.prefs.edit().putBoolean("share_location", false).apply();
        }
    }
}
