/*
 * Opens the blocked contacts list from the settings screen on click, with no extras and no result
 * requested.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

final class SettingsOpenBlockedContactsListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsOpenBlockedContactsListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, BlockedContactActivity.class);
        activity.startActivity(intent);
    }
}
