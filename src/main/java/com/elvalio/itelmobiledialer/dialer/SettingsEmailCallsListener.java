/*
 * Turning the switch on stores nothing here; it starts a Google API connection, and the Drive
 * result callback later saves true. Turning it off saves false at once.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;
import android.widget.CompoundButton;

final class SettingsEmailCallsListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsEmailCallsListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        Log.d(activity.logTag, "onCheckedChanged: isChecked = " + isChecked);
        if (isChecked) {
            activity.connectToAPIClient();
            return;
        }
        activity.prefs.edit().putBoolean("automatic_call_to_email_for_all_calls", false).apply();
    }
}
