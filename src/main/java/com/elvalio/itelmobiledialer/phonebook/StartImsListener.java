/*
 * Click handler for a contact dialog that dismisses the dialog and sends a startims action for the
 * contact's processedNumber through ContactListFragment.sendAction on the holder's owner.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Dialog;
import android.view.View;

final class StartImsListener implements android.view.View.OnClickListener {
    final ContactListFragment.ContactHolder holder;
    final android.app.Dialog dialog;
    final ContactRecord contact;

    StartImsListener(ContactListFragment.ContactHolder holder, Dialog dialog, ContactRecord contact) {
        this.holder = holder;
        this.dialog = dialog;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        ContactListFragment.sendAction(holder.owner, "startims", contact.processedNumber);
    }

}
