/*
 * Starts a video call from the contact options dialog: the click closes the dialog first, then
 * sends the "startvideocall" action with the contact's processed number through the list
 * fragment's host.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Dialog;
import android.view.View;

final class ContactOptionsVideoCallListener implements View.OnClickListener {

    final ContactListFragmentServer.ContactListAdapter.ContactListItem owner;
    final Dialog dialog;
    final ContactRecord contact;

    ContactOptionsVideoCallListener(ContactListFragmentServer.ContactListAdapter.ContactListItem owner, Dialog dialog, ContactRecord contact) {
        this.owner = owner;
        this.dialog = dialog;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        ContactListFragmentServer.sendAction(owner.parent.host, "startvideocall", contact.processedNumber);
    }
}
