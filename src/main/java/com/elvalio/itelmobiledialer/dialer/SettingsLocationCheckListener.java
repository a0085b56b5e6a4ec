/*
 * Handles the share-location switch. Turning it off saves false. Turning it on saves true only
 * when GPS is on; otherwise it shows a dialog whose OK opens the location settings and whose
 * cancel checks GPS again through SettingsLocationCancelListener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.elvalio.pbxdialer.R;

final class SettingsLocationCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsLocationCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        if (!isChecked) {
            this.activity.prefs.edit().putBoolean("share_location", false).commit();
            return;
        }
        if (this.activity.isGpsEnabled()) {
            this.activity.prefs.edit().putBoolean("share_location", isChecked).apply();
            return;
        }
        if (!this.activity.isGpsEnabled()) {
            new AlertDialog.Builder(this.activity).setMessage(R.string.gps_turned_off_turn_it_on)
                    .setPositiveButton(R.string.ok, new SettingsLocationSettingsClickListener(this.activity))
                    .setNegativeButton(R.string.cancel, null)
                    .setOnCancelListener(new SettingsLocationCancelListener(this.activity)).show();
        }
        // Sharing is stored as off while the dialog is shown. Of the dialog's paths, only
        // cancelling can turn it back on, through SettingsLocationCancelListener.
        this.activity.prefs.edit().putBoolean("share_location", false).apply();
        this.activity.locationSwitch.setChecked(false);
    }
}
