/*
 * Sends the phone book screen back to its root state by calling returnToRoot on the stored
 * activity when clicked.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class PhoneBookRefreshListener implements View.OnClickListener {

    final PhoneBookActivity activity;

    PhoneBookRefreshListener(PhoneBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.returnToRoot();
    }
}
