/*
 * Click handler that opens a mail app addressed to the activity's email through a mailto: URI.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ShowDetailsEmailListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    ShowDetailsEmailListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A null email becomes an empty address, which gives a bare mailto: URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + (this.activity.email == null ? "" : this.activity.email)));
        this.activity.startActivity(intent);
    }
}
