/*
 * Hands the clicked row's contact to the picker's host activity, then redraws the list so the
 * checkboxes show the host's updated contact list.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ToastUtil;

// click listener for the contact item row
final class PickContactClickListener implements View.OnClickListener {

    // the selected contact
    final ContactRecord contact;
    final ContactPickerFragment.ContactAdapter.ContactViewHolder holder;
    PickContactClickListener(ContactPickerFragment.ContactAdapter.ContactViewHolder holder, ContactRecord contact) {
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        ToastUtil.log("onClick");
        // With no ContactListProvider host the click only logs, and nothing is selected.
        if (holder.parent.host.listener != null) {
            holder.parent.host.listener.addContact(contact);
            // Redrawing every row refreshes each checkbox from the host's list.
            holder.parent.notifyDataSetChanged();
        } else {
            ToastUtil.log("parentActivity is null");
        }
    }
}
