/*
 * Saves the switch state under VISUALIZATION_OF_VOICE_MESSAGES. Unlike the other visualization
 * keys this one is upper case, so any code that reads it must use the same spelling.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SettingsVoiceMessagesListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsVoiceMessagesListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.prefs.edit().putBoolean("VISUALIZATION_OF_VOICE_MESSAGES", isChecked).apply();
    }
}
