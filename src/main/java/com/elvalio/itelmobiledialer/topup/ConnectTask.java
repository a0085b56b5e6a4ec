/*
 * Runs the top-up connection step off the UI thread. It swaps the shared static progress dialog
 * for a cancelable please-wait one, then connects the activity's top-up API if it is not already
 * connected. On success it posts a request sender back through the activity's handler; on failure
 * it dismisses the dialog and posts a not-connected toast instead.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.pbxdialer.R;

final class ConnectTask extends AsyncTask {

    final TopUpClickListener owner;

    ConnectTask(final TopUpClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected final void onPreExecute() {
        TopUpApi.progressDialog.dismiss();
        TopUpApi.progressDialog = ProgressDialog.show(owner.activity, "", owner.activity.getString(R.string.please_wait));
        TopUpApi.progressDialog.setCancelable(true);
    }

    @Override
    protected final Object doInBackground(final Object[] process) {
        // connect if needed, then hand the request over to the UI thread
        if (!owner.activity.topUpApi.isConnected())
            owner.activity.topUpApi.connect();
        if (owner.activity.topUpApi.isConnected()) {
            // SendRequestRunnable counts up from zero to find the selected module, so the index
            // must be reset before it is posted.
            owner.activity.moduleIndex = 0;
            owner.activity.handler.post(new SendRequestRunnable(this));
        } else {
            TopUpApi.progressDialog.dismiss();
            owner.activity.handler.post(
                    new NotConnectedToastRunnable(this));
        }

        return null;
    }
}
