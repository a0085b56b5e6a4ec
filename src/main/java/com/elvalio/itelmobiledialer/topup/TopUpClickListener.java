package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

/**
 * The top-up button: with a number and a product and operator picked, connects if needed and
 * sends the request (ConnectTask).
 */
final class TopUpClickListener implements View.OnClickListener {
    final TopUpActivity activity;

    TopUpClickListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.phoneNumberField.getText().toString().trim().length() == 0
                || activity.productSpinner.getSelectedItem() == null
                || activity.operatorSpinner.getSelectedItem() == null) {
            Toast.makeText(activity, R.string.topup_enter_number, Toast.LENGTH_SHORT).show();
            return;
        }
        new ConnectTask(this).execute();
    }
}
