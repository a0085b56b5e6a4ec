/*
 * Click handler for the profile edit dialog: it closes the dialog and, when the trimmed input is
 * not empty, shows a progress message and broadcasts KEY_UPDATE_PROFILE_ACTION in-process with the
 * activity's selected label values and the new value.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.pbxdialer.R;

final class ProfileUpdateClickListener implements View.OnClickListener {
    final AdvanceSearchActivityProfile profile;
    final Dialog dialog;
    final EditText input;

    ProfileUpdateClickListener(AdvanceSearchActivityProfile profile, Dialog dialog, EditText input) {
        this.profile = profile;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before the check, so an empty entry simply closes it with no
        // broadcast and no progress shown.
        this.dialog.dismiss();
        String value = this.input.getText().toString().trim();
        if (value.length() > 0) {
            this.profile.showProgress(this.profile.getString(R.string.profile_updating));
            Intent informationUpdatedIntent = new Intent("KEY_UPDATE_PROFILE_ACTION");
            informationUpdatedIntent.putExtra("KEY_DATA_HASHMAP", this.profile.selectedLabelValues);
            informationUpdatedIntent.putExtra("KEY_VALUE", value);
            LocalBroadcastManager.getInstance(this.profile).sendBroadcast(informationUpdatedIntent);
        }

    }
}
