/*
 * Finishes enabling email of all calls once the Drive contents request returns: it saves true to
 * the preference and checks the switch.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SettingsGmsDriveResultCallback implements
        com.google.android.gms.common.api.ResultCallback {
    final SettingsGmsConnectionCallbacks owner;

    SettingsGmsDriveResultCallback(SettingsGmsConnectionCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(com.google.android.gms.common.api.Result result) {
        owner.activity.prefs.edit().putBoolean("automatic_call_to_email_for_all_calls", true).apply();
        owner.activity.emailAllCallsSwitch.setChecked(true);
    }
}
