/*
 * Starts a paid call for the tapped contact by passing the "startpaidcall" action and its
 * processed number to the fragment that owns the row's adapter.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class StartPaidCallClickListener implements View.OnClickListener {
    final ContactsFragment.ContactsAdapter.ContactViewHolder holder;
    final ContactRecord contact;

    StartPaidCallClickListener(ContactsFragment.ContactsAdapter.ContactViewHolder holder, ContactRecord contact) {
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        ContactsFragment.performAction(holder.adapter.fragment, "startpaidcall", contact.processedNumber);
    }
}
