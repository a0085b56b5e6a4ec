/*
 * Spinner listener that recolours the displayed selection white after each pick.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class WhiteTextSpinnerListener implements AdapterView.OnItemSelectedListener {
    final SignupActivityWithSMS activity;

    WhiteTextSpinnerListener(SignupActivityWithSMS activity) {
        this.activity = activity;
    }

    /**
     * Child 0 of the spinner is the view showing the current choice; it is cast to TextView, so
     * the item layout must be a TextView.
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
