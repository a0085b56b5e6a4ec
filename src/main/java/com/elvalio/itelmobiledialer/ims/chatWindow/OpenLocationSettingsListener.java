/*
 * Dialog button handler that opens the system location-source settings screen. It is the yes
 * answer when GPS is found off during a location "use" click.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.elvalio.itelmobiledialer.util.AppContextHolder;

final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
    final LocationUsedClickListener parent;

    OpenLocationSettingsListener(LocationUsedClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // setFlags replaces all existing flags with NEW_TASK, so the launch works even if the held
        // context is not an activity.
        gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getInstance().getContext().startActivity(gpsIntent);
    }
}
