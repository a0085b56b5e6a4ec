package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class ShowDetailsImsListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    ShowDetailsImsListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Passes the shown number to the activity under the action key startims.
        ShowDetailsActivity.sendDialerGuiIntent(this.activity, "startims", this.activity.number);
    }
}
