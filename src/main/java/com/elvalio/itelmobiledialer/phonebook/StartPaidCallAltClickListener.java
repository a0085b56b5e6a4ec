/*
 * Click listener that forwards a tap to ContactsFragment.performAction with the "startpaidcall"
 * action and the contact's processed number, using the fragment reached through the row's adapter.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class StartPaidCallAltClickListener implements View.OnClickListener {
    final ContactsFragment.ContactsAdapter.ContactViewHolder holder;
    final ContactRecord contact;

    StartPaidCallAltClickListener(ContactsFragment.ContactsAdapter.ContactViewHolder holder, ContactRecord contact) {
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        ContactsFragment.performAction(holder.adapter.fragment, "startpaidcall", contact.processedNumber);
    }
}
