package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvalio.pbxdialer.R;

/**
 * The last money page: the transfer and the server's quote of it; Confirm makes the transfer,
 * Cancel goes back to the input page.
 */
public final class ConfirmFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.money_transfer_confirm, container, false);
        MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
        MoneyDataStore data = MoneyTransferActivity.dataStore;
        ((TextView) view.findViewById(R.id.money_confirm_details)).setText(getString(R.string.money_confirm_details,
                data.country, data.recipientNumber, data.recipientName, data.amount, data.message));
        view.findViewById(R.id.money_confirm).setOnClickListener(v -> {
            if (!MoneyTransferActivity.session.isConnected()) {
                MoneyTransferActivity.showRetryDialog(activity, getString(R.string.not_connected_to_server), true);
                return;
            }
            MoneySession.progressDialog = android.app.ProgressDialog.show(activity, "", getString(R.string.please_wait));
            new Thread(() -> MoneyRequestSender.sendConfirmRequest(MoneyTransferActivity.session.getConnection(), data)).start();
        });
        view.findViewById(R.id.money_cancel).setOnClickListener(v -> activity.onBackPressed());
        return view;
    }
}
