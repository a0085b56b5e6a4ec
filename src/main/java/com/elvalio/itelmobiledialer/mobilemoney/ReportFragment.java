package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvalio.pbxdialer.R;

/**
 * The first money page: the user's past transfers, loaded by logging in to the money server, with
 * buttons to reload them and to start a new transfer.
 */
public final class ReportFragment extends Fragment {
    private ArrayAdapter<MoneyListItem> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.money_transfer_report, container, false);
        MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, activity.items);
        ((ListView) view.findViewById(R.id.money_report_list)).setAdapter(adapter);
        emptyView = (TextView) view.findViewById(R.id.money_report_empty);
        view.findViewById(R.id.money_new_transfer).setOnClickListener(v -> activity.fetchData(new String[0]));
        view.findViewById(R.id.money_refresh).setOnClickListener(v -> activity.new ReportLoadTask().execute());
        refresh();
        if (MoneyTransferActivity.dataStore.nonce.length() == 0) {
            activity.sendDialerLoginRequest();
        }
        return view;
    }

    /** Shows the activity's items as they stand. */
    final void refresh() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
