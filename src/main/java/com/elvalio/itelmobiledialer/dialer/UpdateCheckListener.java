/*
 * Saves the inverse of the checkbox as check_update_automatically, so a checked box turns
 * automatic update checks off; commit writes synchronously.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class UpdateCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RootActivity activity;

    UpdateCheckListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.preferences.edit().putBoolean("check_update_automatically", !isChecked).commit();
    }
}
