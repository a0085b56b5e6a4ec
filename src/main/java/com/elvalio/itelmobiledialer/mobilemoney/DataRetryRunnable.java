package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.pbxdialer.R;

/**
 * Posted to the UI thread when the money server could not be reached; offers to close the screen.
 */
final class DataRetryRunnable implements Runnable {
    final MoneyTransferActivity.DataLoadTask task;

    DataRetryRunnable(MoneyTransferActivity.DataLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        MoneyTransferActivity activity = (MoneyTransferActivity) MoneyTransferActivity.session.context;
        MoneyTransferActivity.showRetryDialog(activity, activity.getString(R.string.not_connected_to_server), true);
    }
}
