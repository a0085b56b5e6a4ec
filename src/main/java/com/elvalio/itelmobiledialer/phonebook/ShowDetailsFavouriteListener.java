/*
 * Click handler that toggles whether the shown contact is kept as a favourite. It writes the
 * change through DataHelper, swaps the button icon, flips the activity's isFavourite flag and then
 * rebinds the view.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.pbxdialer.R;

final class ShowDetailsFavouriteListener implements View.OnClickListener {
    final String designation;
    final String officeName;
    final ShowDetailsActivity activity;
    final String name;

    ShowDetailsFavouriteListener(ShowDetailsActivity activity, String name, String designation, String officeName) {
        this.activity = activity;
        this.name = name;
        this.designation = designation;
        this.officeName = officeName;
    }

    @Override
    public final void onClick(View view) {
        ContactEntry contact;
        Log.d("ShowDetailsAc", "onClick: printing in click on favourite.");
        // The current flag decides the direction: true deletes this number's preference, and false
        // adds one.
        if (this.activity.isFavourite) {
            DataHelper.getInstance(this.activity).deletePreference(this.activity.number);
            this.activity.favouriteButton.setImageResource(R.drawable.ic_cancel_favourite);
        } else {
            // The entry is built from the activity's number, passed twice, plus the name,
            // designation and office name captured when the listener was created; the remaining
            // arguments are empty strings.
            contact = new ContactEntry("", this.activity.number, this.name, this.designation, this.officeName, this.activity.number, "", "");
            DataHelper.getInstance(this.activity).addFavorite(contact);
            this.activity.favouriteButton.setImageResource(R.drawable.ic_favourite);
        }
        // The flag is flipped only after the database write and icon change, so the next click
        // reverses this one.
        this.activity.isFavourite = !this.activity.isFavourite;
        this.activity.bindCursorData();
    }
}
