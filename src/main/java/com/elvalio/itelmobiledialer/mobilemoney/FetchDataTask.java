package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.pbxdialer.R;

/**
 * Asks the money server for the countries (no values) or for the amounts offered in one country,
 * connecting first when needed; the reply arrives as a broadcast.
 */
final class FetchDataTask extends AsyncTask<String, Void, Boolean> {
    private final MoneyTransferActivity activity;
    private final String[] values;

    FetchDataTask(MoneyTransferActivity activity, String[] values) {
        this.activity = activity;
        this.values = values;
    }

    @Override
    protected final void onPreExecute() {
        if (MoneySession.progressDialog != null && MoneySession.progressDialog.isShowing()) {
            MoneySession.progressDialog.dismiss();
        }
        MoneySession.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data),
                activity.getString(R.string.please_wait));
        MoneySession.progressDialog.setCancelable(true);
    }

    @Override
    protected final Boolean doInBackground(String... params) {
        if (!MoneyTransferActivity.session.isConnected()) {
            MoneyTransferActivity.session.connect();
        }
        if (!MoneyTransferActivity.session.isConnected()) {
            return false;
        }
        MoneyRequestSender.sendDataRequest(MoneyTransferActivity.session.getConnection(), values, MoneyTransferActivity.dataStore);
        return true;
    }

    @Override
    protected final void onPostExecute(Boolean sent) {
        if (!sent) {
            MoneySession.progressDialog.dismiss();
            MoneyTransferActivity.showRetryDialog(activity, activity.getString(R.string.not_connected_to_server), true);
        }
    }
}
