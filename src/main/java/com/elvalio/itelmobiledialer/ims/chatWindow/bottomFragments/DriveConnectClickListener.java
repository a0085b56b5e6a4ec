package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

/**
 * Every path reads the shared static BottomFragment2.driveClient, so all fragment instances act on
 * one client.
 */
final class DriveConnectClickListener implements View.OnClickListener {

    final BottomFragment2 fragment;
    final DebugLogger logger;

    DriveConnectClickListener(BottomFragment2 fragment, DebugLogger logger) {
        this.fragment = fragment;
        this.logger = logger;
    }

    @Override
    public final void onClick(View v) {
        logger.log("onClick mResolvingError = " + fragment.resolvingError);
        // Both branches toast instead of reconnecting while driveClient.isConnecting() is true.
        if (!fragment.resolvingError) {
            if (BottomFragment2.driveClient.isConnecting()) {
                logger.log("onClick isConnecting");
                ToastUtil.show(ResourceHelper.getString(R.string.connecting_please_wait));
            } else if (!BottomFragment2.driveClient.isConnected()) {
                logger.log("onClick isConnected");
                fragment.prepareConnection();
                BottomFragment2.driveClient.connect();

                // The dialog is dismissed first so that show() always starts from a closed dialog.
                if (fragment.connectDialog.isShowing())
                    fragment.connectDialog.dismiss();

                fragment.connectDialog.show();
            }
        } else {

            if (BottomFragment2.driveClient.isConnecting()) {
                logger.log("onClick isConnecting");
                ToastUtil.show(ResourceHelper.getString(R.string.connecting_please_wait));
            } else if (!BottomFragment2.driveClient.hasConnectedApi(com.google.android.gms.drive.Drive.API)) {
                logger.log("onClick hasConnectedApi = false");
                fragment.resetConnectionState();
                fragment.prepareConnection();
                BottomFragment2.driveClient.connect();

                if (fragment.connectDialog.isShowing())
                    fragment.connectDialog.dismiss();

                fragment.connectDialog.show();
            }
        }

        // Checked after either branch has run, and skipped while pendingAction is set.
        if (BottomFragment2.driveClient.isConnected() && BottomFragment2.driveClient.hasConnectedApi(com.google.android.gms.drive.Drive.API)
                && (!fragment.pendingAction)) {
            fragment.resolveConnection();
        }

        logger.log("onClick " + fragment.resolvingError + " " + BottomFragment2.driveClient.isConnected() + " " + BottomFragment2.driveClient.isConnecting() + " " + BottomFragment2.driveClient.hasConnectedApi(com.google.android.gms.drive.Drive.API));
        Log.v("Google Drive", fragment.resolvingError + " " + BottomFragment2.driveClient.isConnected() + " " + BottomFragment2.driveClient.isConnecting() + " " + BottomFragment2.driveClient.hasConnectedApi(com.google.android.gms.drive.Drive.API));


    }

}
