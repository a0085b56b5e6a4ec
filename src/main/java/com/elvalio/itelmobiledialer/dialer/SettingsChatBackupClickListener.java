/*
 * Opens the chat backup settings screen on click. It starts the screen from the settings activity
 * with no extras and asks for no result.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.backup.ChatBackupSettingsActivity;

final class SettingsChatBackupClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsChatBackupClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, ChatBackupSettingsActivity.class);
        activity.startActivity(intent);
    }
}
