package com.elvalio.itelmobiledialer.backup;

import android.view.View;

/**
 * A tap anywhere on the auto-backup row opens its interval spinner.
 */
final class AutoBackupClickListener implements View.OnClickListener {

    final ChatBackupSettingsActivity activity;

    AutoBackupClickListener(ChatBackupSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.languageSpinner.performClick();
    }
}
