/*
 * Makes the USSD screen's back button act like the system back key by calling onBackPressed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class UssdBackButtonListener implements View.OnClickListener {
    final USSDCommandActivity activity;

    UssdBackButtonListener(USSDCommandActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackPressed();
    }
}
