package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elvalio.pbxdialer.R;

/**
 * Moves the money screen on as the server's replies arrive (MoneySession broadcasts them): the
 * report after login, the countries and amounts into the input page, the quote into the confirm
 * page and the outcome into an info dialog. A refusal shows the server's reason.
 */
final class ActionReceiver extends BroadcastReceiver {
    final MoneyTransferActivity activity;

    ActionReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (MoneySession.progressDialog != null && MoneySession.progressDialog.isShowing()) {
            MoneySession.progressDialog.dismiss();
        }
        if (intent.hasExtra("error")) {
            MoneyTransferActivity.showRetryDialog(activity, intent.getStringExtra("error"), false);
            return;
        }
        if ("login_success_action".equals(action)) {
            activity.items.clear();
            activity.items.addAll(MoneyTransferActivity.dataStore.report);
            Fragment report = activity.getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");
            if (report instanceof ReportFragment && report.isAdded()) {
                ((ReportFragment) report).refresh();
            }
        } else if ("counrty_list_action".equals(action)) {
            Fragment input = activity.getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");
            if (input instanceof InputFragment && input.isAdded()) {
                ((InputFragment) input).showCountries();
            } else {
                activity.showInputFragment();
            }
        } else if ("amount_action".equals(action)) {
            Fragment input = activity.getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");
            if (input instanceof InputFragment && input.isAdded()) {
                ((InputFragment) input).showAmounts();
            }
        } else if ("money_transfer_action".equals(action)) {
            if (intent.getBooleanExtra("confirmed", false)) {
                String message = MoneyTransferActivity.dataStore.message;
                MoneyTransferActivity.showInfoDialog(activity,
                        message.length() > 0 ? message : activity.getString(R.string.money_transfer_done));
            } else {
                activity.showConfirmFragment();
            }
        }
    }
}
