/*
 * Click handler that starts a call to the shown contact by passing the startcall command and the
 * activity's number to sendDialerGuiIntent.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class ShowDetailsCallListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    ShowDetailsCallListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ShowDetailsActivity.sendDialerGuiIntent(this.activity, "startcall", this.activity.number);
    }
}
