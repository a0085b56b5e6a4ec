/*
 * Toggles a contact's favourite state from the contact options dialog. The favourite store is
 * keyed by the contact's actual pin. If the pin is present it is deleted; otherwise a ContactEntry
 * built from the pin, name, designation and office is added. The button image is switched to match
 * before the dialog closes.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.pbxdialer.R;

final class FavouriteClickListener implements View.OnClickListener {

    final ContactListFragmentServer.ContactListAdapter.ContactListItem owner;
    final ContactRecord contact;
    final ImageButton favouriteButton;
    final Dialog dialog;

    FavouriteClickListener(ContactListFragmentServer.ContactListAdapter.ContactListItem owner, ContactRecord contact, ImageButton favouriteButton, Dialog dialog) {
        this.owner = owner;
        this.contact = contact;
        this.favouriteButton = favouriteButton;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The state is read from storage on every click rather than from the button, so the toggle
        // follows what is stored.
        boolean isFavourite = DataHelper.getInstance(owner.parent.host.getActivity()).existsInPreferences(contact.actualPin);
        Log.d("contactlistfragment", "onClick: printing in click on favourite."+String.valueOf(isFavourite));
        if (isFavourite) {
            DataHelper.getInstance(owner.parent.host.getActivity()).deletePreference(contact.actualPin);
            favouriteButton.setImageResource(R.drawable.ic_cancel_favourite);
        } else {
            // The pin fills both the second and sixth fields, and the other fields are left as
            // empty strings.
            ContactEntry contactEntry = new ContactEntry("", contact.actualPin, contact.name,
                    contact.designation, contact.officeName, contact.actualPin, "", "");
            DataHelper.getInstance(owner.parent.host.getActivity()).addFavorite(contactEntry);
            favouriteButton.setImageResource(R.drawable.ic_favourite);
        }
        dialog.dismiss();
    }
}
