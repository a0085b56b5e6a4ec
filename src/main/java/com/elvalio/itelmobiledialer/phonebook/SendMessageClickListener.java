/*
 * Closes the contact options dialog, then asks the contact list item to choose a number for an
 * instant message action.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Dialog;
import android.view.View;

final class SendMessageClickListener implements View.OnClickListener {

    final ContactListFragmentServer.ContactListAdapter.ContactListItem owner;
    final Dialog dialog;

    SendMessageClickListener(ContactListFragmentServer.ContactListAdapter.ContactListItem owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        owner.chooseNumber(ContactListFragmentServer.ActionType.InstantMessage);
    }
}
