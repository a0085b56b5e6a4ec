/*
 * Writes the switch state to the visualization_of_incoming_messages preference with apply, so the
 * value is in memory at once and reaches disk later.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SettingsIncomingMessagesListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsIncomingMessagesListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.prefs.edit().putBoolean("visualization_of_incoming_messages", isChecked).apply();
    }
}
