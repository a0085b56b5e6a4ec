/*
 * Shows the bubble permission dialog on click. A new BubblePermissionDialog is created on each
 * click and gets the settings activity as its host.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

import com.elvalio.itelmobiledialer.pushhelper.BubblePermissionDialog;

final class SettingsPushHelperAltClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsPushHelperAltClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        new BubblePermissionDialog().showBubblePermissionDialog(activity);
    }
}
