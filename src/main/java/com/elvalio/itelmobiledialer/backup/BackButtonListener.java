/*
 * Forwards a click on the screen's back button to the settings activity's onBackPressed, which
 * finishes the activity.
 */
package com.elvalio.itelmobiledialer.backup;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {

    final ChatBackupSettingsActivity activity;

    BackButtonListener(ChatBackupSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
