/*
 * Opens the all-contacts screen from the phone book: each click starts AllContactActivty through
 * an explicit intent sent from the stored activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

final class AllContactsOpenListener implements View.OnClickListener {

    final PhoneBookActivity activity;

    AllContactsOpenListener(PhoneBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AllContactActivty.class);
        activity.startActivity(intent);
    }
}
