/*
 * Copies the switch state into the visualization_of_burning_messages preference. apply updates
 * memory at once and writes to disk in the background.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SettingsBurningMessagesListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsBurningMessagesListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.prefs.edit().putBoolean("visualization_of_burning_messages", isChecked).apply();
    }
}
