/*
 * Opens ShowDetailsActivity when the content area of a ContactsFragment row is tapped. The
 * contact's subscriber flag, name, id, lookup key and actualPin go in as extras.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class ContactRowDetailsClickListener implements android.view.View.OnClickListener {
    final ContactsFragment.ContactsAdapter.ContactViewHolder holder;

    final ContactRecord contact;

    ContactRowDetailsClickListener(ContactsFragment.ContactsAdapter.ContactViewHolder holder, ContactRecord contact) {
        this.holder = holder;
        this.contact = contact;
    }


    @Override
    public final void onClick(View view) {
        // The context and startActivity both come from the fragment reached through the holder's
        // adapter, so that fragment must still be attached when the tap arrives.
        Intent intent = new Intent(holder.adapter.getFragment().getActivity(), ShowDetailsActivity.class);

        intent.putExtra("isSubscriber", contact.subscriber);
        intent.putExtra("name", contact.name);
        intent.putExtra("contactId", contact.contactId);
        Log.e("contact id new ", String.valueOf(contact.contactId));
        intent.putExtra("lookup", contact.lookupKey);
        intent.putExtra("number", contact.actualPin);
        holder.adapter.getFragment().startActivity(intent);
    }


}
