/*
 * Click handler that sends the startvideocall command with the activity's number through
 * sendDialerGuiIntent, the same path that the call and startims buttons use.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class ShowDetailsVideoCallListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    ShowDetailsVideoCallListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ShowDetailsActivity.sendDialerGuiIntent(this.activity, "startvideocall", this.activity.number);
    }
}
