/*
 * Handles a long press on a contact row by logging the contact's id and row id, then showing the
 * options menu only for numbers present in the app's contact cache.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.util.ContactHelper;

final class ContactLongClickListener implements View.OnLongClickListener {
    final ContactsFragment.ContactsAdapter.ContactViewHolder holder;
    final ContactRecord contact;

    ContactLongClickListener(ContactsFragment.ContactsAdapter.ContactViewHolder holder, ContactRecord contact) {
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public final boolean onLongClick(View view) {
        Log.e(" hello", " onlocg click" + ContactHelper.getContactIdByNumber(holder.adapter.fragment.getActivity(), contact.number) + "   " + contact.rowId);
        if (AppDataCache.contactCache.containsKey(contact.processedNumber)) {
            holder.adapter.fragment.helper.showContactOptions(contact.processedNumber);
        }

        // Returning true marks the long press as consumed, even when no menu was shown.
        return true;
    }
}
