/*
 * Builds a mailto Uri from the contact's email and opens it with a view intent from the activity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elvalio.itelmobiledialer.phonebook.ContactEntry;

final class EmailContactClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;
    final ContactEntry contactEntry;

    EmailContactClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity, ContactEntry contactEntry) {
        this.activity = callHistoryDetailsActivity;
        this.contactEntry = contactEntry;
    }

    @Override
    public final void onClick(View view) {
        StringBuilder stringBuilder = new StringBuilder("mailto:");
        // A null contact or a null email gives a bare mailto: with no address, so no recipient is
        // filled in.
        stringBuilder.append((this.contactEntry != null && this.contactEntry.email != null) ? this.contactEntry.email : "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuilder.toString()));
        this.activity.startActivity(intent);
    }
}
