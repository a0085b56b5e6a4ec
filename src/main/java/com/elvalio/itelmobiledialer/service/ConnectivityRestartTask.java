/*
 * Refreshes the dialer service's signalling connection on an AsyncTask background thread, started
 * by ConnectivityChangeReceiver after a connectivity change.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.AsyncTask;

final class ConnectivityRestartTask extends AsyncTask<Void, Void, Void> {

    final ConnectivityChangeReceiver receiver;

    ConnectivityRestartTask(ConnectivityChangeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Failures are printed and swallowed, so the task always finishes with a null result.
        try {
            receiver.service.signalling.refreshConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
