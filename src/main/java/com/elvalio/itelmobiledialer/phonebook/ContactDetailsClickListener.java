/*
 * Opens the details screen for a directory search result when its row is clicked, but only if the
 * number maps to a saved contact name. ContactHelper looks up the name and contact id by number,
 * and these go into the intent extras with the number and a subscriber flag.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactHelper;

final class ContactDetailsClickListener implements View.OnClickListener {

    final DirectorySearchActivity.SearchResultAdapter.ContactViewHolder holder;
    final ContactEntry contact;

    ContactDetailsClickListener(DirectorySearchActivity.SearchResultAdapter.ContactViewHolder holder, ContactEntry contact) {
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        String contactName = ContactHelper.getContactName(holder.parent.host, contact.number);
        // A null name means there is no saved contact, so the click does nothing.
        if (contactName != null) {
            long _id = ContactHelper.getContactIdByNumber(holder.parent.host, contact.number);
            Intent intent = new Intent(holder.parent.host, ShowDetailsActivity.class);
            intent.putExtra("isSubscriber", true);
            intent.putExtra("name", contactName);
            intent.putExtra("_id", _id);
            intent.putExtra("number", contact.number);
            holder.parent.host.startActivity(intent);
        }
    }
}
