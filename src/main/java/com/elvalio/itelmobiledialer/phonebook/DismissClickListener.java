/*
 * Dismisses the stored dialog when clicked and takes no other action, so one of a contact list
 * item's views can close that item's dialog.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final ContactListFragmentServer.ContactListAdapter.ContactListItem owner;
    final Dialog dialog;

    DismissClickListener(ContactListFragmentServer.ContactListAdapter.ContactListItem owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
