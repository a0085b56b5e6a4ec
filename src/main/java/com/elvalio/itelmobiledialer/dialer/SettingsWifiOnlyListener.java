/*
 * Saves the switch state as calls_and_data_only_in_wifi_networks with apply. This listener only
 * records the choice and does not change network behavior itself.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SettingsWifiOnlyListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsWifiOnlyListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.prefs.edit().putBoolean("calls_and_data_only_in_wifi_networks", isChecked).apply();
    }
}
