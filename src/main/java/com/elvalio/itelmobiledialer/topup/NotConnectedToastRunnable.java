/*
 * Shows a long not-connected toast; ConnectTask posts it through the activity handler so the toast
 * is made on the UI thread after a failed connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class NotConnectedToastRunnable implements Runnable {

    final ConnectTask task;

    NotConnectedToastRunnable(final ConnectTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Toast.makeText(task.owner.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
    }
}
