/*
 * Opens the advanced search screen from the phone book: each click builds an explicit intent for
 * AdvanceSearchActivity and starts it from the stored PhoneBookActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

final class AdvanceSearchOpenListener implements View.OnClickListener {

    final PhoneBookActivity activity;

    AdvanceSearchOpenListener(PhoneBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent myintent;
        myintent = new Intent(activity, AdvanceSearchActivity.class);
        activity.startActivity(myintent);
    }
}
