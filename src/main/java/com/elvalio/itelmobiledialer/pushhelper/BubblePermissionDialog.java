/*
 * Shows an alert asking the user to allow pop-up windows, but only on device models listed in
 * OemSettingsHelper.bubbleDeviceModels; on any other model nothing happens. The Settings button
 * opens the system details screen for this app, where the message tells the user which option to
 * pick. The dialog is not cancelable.
 */
package com.elvalio.itelmobiledialer.pushhelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.elvalio.pbxdialer.R;

public final class BubblePermissionDialog {
    public final void showBubblePermissionDialog(final Context context) {
        String deviceModel = android.os.Build.MODEL;

        Log.e("push: ", "device name: " + deviceModel);

        // The match is exact and case-sensitive against Build.MODEL, so "Redmi 3S" matches but
        // "redmi 3s" does not.
        if (OemSettingsHelper.bubbleDeviceModels.contains(deviceModel)) {

            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(context.getString(R.string.app_name))
                    .setMessage(String.format("To enable bubble notification please select Other permissions->Display pop-up window "))
                    .setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI tells the details screen which app to show.
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    })
                    .setCancelable(false)
                    .show();

        }
    }
}
