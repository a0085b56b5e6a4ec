/*
 * When the dialog is confirmed, saves the new-password field's text as the password preference,
 * reports RESULT_OK to the caller and closes the change screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.DialogInterface;

final class SettingsChangePasswordClickListener implements DialogInterface.OnClickListener {
    final SettingsChangeActivity activity;

    SettingsChangePasswordClickListener(SettingsChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit completes the write before setResult and finish run, so the new value is stored
        // before the caller receives RESULT_OK.
        activity.prefs.edit().putString("password", activity.newPassView.getText().toString()).commit();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
