/*
 * Handles a tap on a ContactListFragment row. When DataHelper reports the chat for the contact's
 * processed number as hidden, it dispatches a startims action through the owner's actions.
 * Otherwise it opens ShowDetailsActivity with the contact's fields as extras.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class ContactClickListener implements android.view.View.OnClickListener {
    final ContactListFragment.ContactHolder holder;
    final ContactRecord contact;

    ContactClickListener(ContactListFragment.ContactHolder holder, ContactRecord contact) {
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        // The check is keyed on processedNumber; the other three arguments are fixed values.
        if (DataHelper.getInstance(holder.context).isChatHidden(contact.processedNumber, 0, "", false)) {
            holder.owner.actions.dispatch("startims", contact.processedNumber);
        } else {
            Intent intent = new Intent(holder.context, ShowDetailsActivity.class);
            intent.putExtra("isSubscriber", contact.subscriber);
            intent.putExtra("name", contact.name);
            intent.putExtra("contactId", contact.contactId);
            intent.putExtra("lookup", contact.lookupKey);
            // The number extra carries actualPin, not the processedNumber used for the chat check
            // above.
            intent.putExtra("number", contact.actualPin);
            holder.context.startActivity(intent);
        }

    }
}
