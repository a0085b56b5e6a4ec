/*
 * Handles a click on the Drive connect control. If the fragment is not resolving an error, it
 * connects a client that is idle and unconnected. If it is resolving an error, it reconnects when
 * the Drive API is not connected. Each reconnect prepares the fragment and reopens its connect
 * dialog. Whichever branch runs, a client that is already connected with the Drive API and has no
 * pending action is handed to resolveConnection.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

/**
 * Every path reads the shared static DriveFragment.driveClient, so all fragment instances act on
 * one client.
 */
final class DriveConnectClickListener implements View.OnClickListener {

    final DriveFragment fragment;
    final DebugLogger logger;

    DriveConnectClickListener(DriveFragment fragment, DebugLogger logger) {
        this.fragment = fragment;
        this.logger = logger;
    }

    @Override
    public final void onClick(View v) {
        logger.log("onClick mResolvingError = " + fragment.resolvingError);
        // Both branches toast instead of reconnecting while driveClient.isConnecting() is true.
        if (!fragment.resolvingError) {
            if (DriveFragment.driveClient.isConnecting()) {
                logger.log("onClick isConnecting");
                ToastUtil.show(ResourceHelper.getString(R.string.connecting_please_wait));
            } else if (!DriveFragment.driveClient.isConnected()) {
                logger.log("onClick isConnected");
                fragment.prepareConnection();
                DriveFragment.driveClient.connect();

                // The dialog is dismissed if it is showing, so show() is always called on a closed
                // dialog.
                if (fragment.connectDialog.isShowing())
                    fragment.connectDialog.dismiss();

                fragment.connectDialog.show();
            }
        } else {

            if (DriveFragment.driveClient.isConnecting()) {
                logger.log("onClick isConnecting");
                ToastUtil.show(ResourceHelper.getString(R.string.connecting_please_wait));
            } else if (!DriveFragment.driveClient.hasConnectedApi(com.google.android.gms.drive.Drive.API)) {
                logger.log("onClick hasConnectedApi = false");
                fragment.resetConnectionState();
                fragment.prepareConnection();
                DriveFragment.driveClient.connect();

                if (fragment.connectDialog.isShowing())
                    fragment.connectDialog.dismiss();

                fragment.connectDialog.show();
            }
        }

        // This check runs after either branch. It only fires when the client is connected with the
        // Drive API and fragment.pendingAction is false. A connect() started by this same click is
        // asynchronous, so it usually has not finished by this point.
        if (DriveFragment.driveClient.isConnected() && DriveFragment.driveClient.hasConnectedApi(com.google.android.gms.drive.Drive.API)
                && (!fragment.pendingAction)) {
            fragment.resolveConnection();
        }

        // The state is logged in a fixed order: resolvingError, isConnected, isConnecting, then
        // hasConnectedApi for Drive.
        logger.log("onClick " + fragment.resolvingError + " " + DriveFragment.driveClient.isConnected() + " " + DriveFragment.driveClient.isConnecting() + " " + DriveFragment.driveClient.hasConnectedApi(com.google.android.gms.drive.Drive.API));
        Log.v("Google Drive", fragment.resolvingError + " " + DriveFragment.driveClient.isConnected() + " " + DriveFragment.driveClient.isConnecting() + " " + DriveFragment.driveClient.hasConnectedApi(com.google.android.gms.drive.Drive.API));


    }

}
