/*
 * Keeps the SMS signup screen's country code label in step with the country spinner selection.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.view.View;
import android.widget.AdapterView;

import com.elvalio.itelmobiledialer.util.CountryCodes;

final class CountryCodeSelectedListener implements AdapterView.OnItemSelectedListener {
    final SignupActivityWithSMS activity;

    CountryCodeSelectedListener(SignupActivityWithSMS activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The spinner position indexes dialingCodes directly, so the spinner rows must follow that
        // array's order; a code of 44 shows as +44.
        this.activity.countryCodeView.setText("+" + CountryCodes.dialingCodes[position]);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
