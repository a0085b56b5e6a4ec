/*
 * Dialog button handler that opens the system location-source settings screen. It is the positive
 * answer when GPS is off while accepting a location request. NEW_TASK lets the launch go through
 * the held context.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.elvalio.itelmobiledialer.util.AppContextHolder;

final class GpsSettingsListener implements DialogInterface.OnClickListener {
    final LocationAcceptedClickListener parent;

    GpsSettingsListener(LocationAcceptedClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppContextHolder.getInstance().getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
