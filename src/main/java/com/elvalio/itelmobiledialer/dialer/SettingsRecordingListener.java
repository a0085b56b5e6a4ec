/*
 * Applies the record-all-calls switch at once by setting the shared static SipProvider.capturing
 * flag. It also saves the same value as the recording_of_all_calls preference.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class SettingsRecordingListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsRecordingListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SipProvider.capturing = isChecked;
        activity.prefs.edit().putBoolean("recording_of_all_calls", isChecked).apply();
    }
}
