/*
 * Shows the vendor permission dialog on click. A new VendorPermissionDialog is built on each click
 * and gets the settings activity as its host.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

import com.elvalio.itelmobiledialer.pushhelper.VendorPermissionDialog;

final class SettingsPushHelperClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsPushHelperClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        new VendorPermissionDialog().showVendorDialog(activity);
    }
}
