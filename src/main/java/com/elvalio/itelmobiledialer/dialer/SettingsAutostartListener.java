/*
 * Stores the autostart choice as an int preference that holds the layout id of the matching radio
 * option: auto_start_yes when checked and auto_start_no otherwise.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

import com.elvalio.pbxdialer.R;

final class SettingsAutostartListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsAutostartListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        if (isChecked) {
            // commit writes synchronously on this thread, unlike the apply that most of the other
            // settings listeners use.
            this.activity.prefs.edit().putInt("autostart", R.id.auto_start_yes).commit();
            return;
        }
        this.activity.prefs.edit().putInt("autostart", R.id.auto_start_no).commit();
    }
}
