/*
 * Click handler for the details screen's back control; it runs the activity's normal back
 * handling, the same as the system back key.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class ShowDetailsBackListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    ShowDetailsBackListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
