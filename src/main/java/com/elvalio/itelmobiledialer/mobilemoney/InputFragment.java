package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

/**
 * The second money page: the country (its amounts are fetched when it is picked), the amount and
 * the recipient; Send asks the server for a quote.
 */
public final class InputFragment extends Fragment {
    ArrayList spinnerItems = new ArrayList<String>();
    boolean ignoreNextSelection;
    private Spinner countrySpinner;
    private Spinner amountSpinner;
    private EditText numberField;
    private EditText nameField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.money_transfer_input, container, false);
        countrySpinner = (Spinner) view.findViewById(R.id.money_country_spinner);
        amountSpinner = (Spinner) view.findViewById(R.id.money_amount_spinner);
        numberField = (EditText) view.findViewById(R.id.money_recipient_number);
        nameField = (EditText) view.findViewById(R.id.money_recipient_name);
        MoneyDataStore data = MoneyTransferActivity.dataStore;
        numberField.setText(data.recipientNumber);
        nameField.setText(data.recipientName);
        showCountries();
        showAmounts();
        countrySpinner.setOnItemSelectedListener(new SpinnerItemListener(this));
        view.findViewById(R.id.money_send).setOnClickListener(v -> send());
        return view;
    }

    /** Fills the country list; the country picked before stays picked without fetching again. */
    final void showCountries() {
        MoneyDataStore data = MoneyTransferActivity.dataStore;
        spinnerItems = new ArrayList<String>(data.countries);
        countrySpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems));
        int index = spinnerItems.indexOf(data.country);
        if (index >= 0 && !data.amounts.isEmpty()) {
            ignoreNextSelection = true;
            countrySpinner.setSelection(index);
        }
    }

    final void showAmounts() {
        amountSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                new ArrayList<String>(MoneyTransferActivity.dataStore.amounts)));
    }

    /** A newly picked country drops the amounts of the last one and asks for its own. */
    static void onSpinnerItemSelected(InputFragment fragment, String country) {
        MoneyDataStore data = MoneyTransferActivity.dataStore;
        data.country = country;
        data.amounts.clear();
        fragment.showAmounts();
        ((MoneyTransferActivity) fragment.getActivity()).fetchData(new String[]{country});
    }

    private void send() {
        MoneyDataStore data = MoneyTransferActivity.dataStore;
        Object amount = amountSpinner.getSelectedItem();
        String number = numberField.getText().toString().trim();
        if (amount == null || number.length() == 0 || data.country.length() == 0) {
            Toast.makeText(getActivity(), R.string.money_enter_recipient, Toast.LENGTH_SHORT).show();
            return;
        }
        data.amount = amount.toString();
        data.recipientNumber = number;
        data.recipientName = nameField.getText().toString().trim();
        data.transactionId = "";
        MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
        if (!MoneyTransferActivity.session.isConnected()) {
            MoneyTransferActivity.showRetryDialog(activity, getString(R.string.not_connected_to_server), true);
            return;
        }
        MoneySession.progressDialog = android.app.ProgressDialog.show(activity, "", getString(R.string.please_wait));
        new Thread(() -> MoneyRequestSender.sendTransferRequest(MoneyTransferActivity.session.getConnection(), data)).start();
    }
}
