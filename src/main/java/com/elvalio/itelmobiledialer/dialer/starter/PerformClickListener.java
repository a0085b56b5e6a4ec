/*
 * Click handler that opens the country spinner by simulating a click on it, so another view can
 * serve as the spinner's trigger.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.util.Log;
import android.view.View;

final class PerformClickListener implements View.OnClickListener {
    final SignupActivityWithSMS activity;

    PerformClickListener(SignupActivityWithSMS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Log.e("click ", " perform click");
        this.activity.countrySpinner.performClick();
    }
}
