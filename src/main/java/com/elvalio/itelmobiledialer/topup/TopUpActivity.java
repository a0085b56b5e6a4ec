package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

/**
 * Mobile airtime top-up: loads the catalog from the top-up API, lets the user pick a product and
 * its operator and enter the number (MSISDN) to top up, and shows the server's answer.
 */
public class TopUpActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    TopUpApi topUpApi;
    int moduleIndex;
    Handler handler;
    Spinner productSpinner;
    Spinner operatorSpinner;
    EditText phoneNumberField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        handler = new Handler();
        topUpApi = new TopUpApi(this);
        productSpinner = (Spinner) findViewById(R.id.topup_product_spinner);
        operatorSpinner = (Spinner) findViewById(R.id.topup_operator_spinner);
        phoneNumberField = (EditText) findViewById(R.id.topup_phone_number);
        productSpinner.setOnItemSelectedListener(this);
        findViewById(R.id.topup_send).setOnClickListener(new TopUpClickListener(this));
        TopUpApi.progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        TopUpApi.progressDialog.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                topUpApi.connect();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCatalog();
                    }
                });
            }
        }).start();
    }

    private void showCatalog() {
        TopUpApi.progressDialog.dismiss();
        if (!topUpApi.isConnected()) {
            Toast.makeText(this, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
            return;
        }
        productSpinner.setAdapter(new ArrayAdapter<TopUpModule>(this, android.R.layout.simple_spinner_item,
                new ArrayList<TopUpModule>(topUpApi.catalog.modules)));
    }

    /** A product shows its own operators. */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        operatorSpinner.setAdapter(new ArrayAdapter<TopUpModule>(this, android.R.layout.simple_spinner_item,
                new ArrayList<TopUpModule>(topUpApi.catalog.serviceLists.get(position))));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    final void showResult(boolean done, String text) {
        TopUpApi.progressDialog.dismiss();
        String message = getString(done ? R.string.topup_done : R.string.topup_failed);
        Toast.makeText(this, text.length() > 0 ? message + ": " + text : message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        topUpApi.close();
    }
}
