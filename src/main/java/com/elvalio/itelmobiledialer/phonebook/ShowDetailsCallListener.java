package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class ShowDetailsCallListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    ShowDetailsCallListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Passes the shown number to the activity under the action key startcall.
        this.activity.startAction("startcall", this.activity.number);
    }
}
