package com.elvalio.itelmobiledialer.backup;

import android.view.View;

import com.elvalio.pbxdialer.R;

/**
 * "Back up now" on the chat backup settings screen: disables the button and shows the progress
 * bar while BackupUploadThread runs; onBackupSucceeded / onBackupFailed undo both.
 */
final class BackupNowClickListener implements View.OnClickListener {

    final ChatBackupSettingsActivity activity;

    BackupNowClickListener(ChatBackupSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        view.setEnabled(false);
        activity.findViewById(R.id.progressbar_backup).setVisibility(View.VISIBLE);
        // A disabled button makes setupViews show the in-progress label.
        activity.setupViews();
        activity.onClickUpdateBackupToDrive(view);
    }
}
