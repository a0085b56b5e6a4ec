/*
 * Closes the chat-history options dialog and opens the contact editor for the row's number through
 * DialogHelper.addContact.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.data.ContactNames;

final class AddToContactsClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final Dialog dialog;
    final String contactNumber;

    AddToContactsClickListener(DialogHelper owner, Dialog dialog, String contactNumber) {
        this.owner = owner;
        this.dialog = dialog;
        this.contactNumber = contactNumber;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // The name is left empty, and the phone field gets whatever ContactNames.getDisplayName
        // returns for the number.
        owner.addContact("", ContactNames.getDisplayName(contactNumber));
    }
}
