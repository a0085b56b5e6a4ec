/*
 * On the dialog button, opens the system Wi-Fi settings screen and schedules a SIP restart for the
 * root activity without waiting for the user to return.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    WifiSettingsListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        RootActivity.scheduleSipRestart(this.activity);
    }
}
