/*
 * Runs the chosen action on a number picked from a dialog list: the clicked index selects the
 * number, and the contact list item performs the stored action type on it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.DialogInterface;

import java.util.ArrayList;

final class ActionDialogClickListener implements DialogInterface.OnClickListener {

    final ContactListFragmentServer.ContactListAdapter.ContactListItem owner;
    final ArrayList items;
    final ContactListFragmentServer.ActionType action;

    ActionDialogClickListener(ContactListFragmentServer.ContactListAdapter.ContactListItem owner, ArrayList items, ContactListFragmentServer.ActionType action) {
        this.owner = owner;
        this.items = items;
        this.action = action;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // An index at or past the list size performs nothing, and the dialog is dismissed in every
        // case.
        if (i < items.size()) {
            String number = (String) items.get(i);
            owner.performAction(number, action);
        }
        dialogInterface.dismiss();
    }
}
