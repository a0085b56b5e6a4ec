/*
 * When the GPS dialog's OK is pressed, opens the system location source settings. The screen is
 * started for a result under request code 1001, so its return is reported to the settings activity
 * under that code.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class SettingsLocationSettingsClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsLocationSettingsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent viewIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(viewIntent, 1001);
    }
}
