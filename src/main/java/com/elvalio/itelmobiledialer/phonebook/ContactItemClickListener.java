/*
 * Handles a tap on a contact list row. When the chat-hidden check for the contact's processed
 * number is true it dispatches a "startims" action; otherwise it opens ShowDetailsActivity for
 * that contact.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class ContactItemClickListener implements View.OnClickListener {
    final ContactListFragmentServer.ContactListAdapter.ContactListItem holder;
    final ContactRecord contact;

    ContactItemClickListener(ContactListFragmentServer.ContactListAdapter.ContactListItem holder, ContactRecord contact) {
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        if (DataHelper.getInstance(holder.parent.host.getActivity()).isChatHidden(contact.processedNumber, 0, "", false)) {
            holder.parent.host.actionDispatcher.dispatch("startims", contact.processedNumber);
        } else {
            // The extra keys match those ShowDetailsActivity.onCreate reads; no "email" extra is
            // set, so that screen takes the email from its own contact lookup.
            Intent intent = new Intent(holder.parent.host.getActivity(), ShowDetailsActivity.class);
            intent.putExtra("isSubscriber", contact.subscriber);
            intent.putExtra("name", contact.name);
            intent.putExtra("contactId", contact.contactId);
            intent.putExtra("lookup", contact.lookupKey);
            intent.putExtra("number", contact.number);


            holder.parent.host.startActivity(intent);
        }
    }
}
