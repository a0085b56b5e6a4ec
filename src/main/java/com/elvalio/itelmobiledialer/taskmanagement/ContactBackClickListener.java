/*
 * Routes a tap on the contact picker's back control to the activity's own onBackPressed, so it
 * acts the same as the system back key.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.view.View;

final class ContactBackClickListener implements View.OnClickListener {
    final ContactPickerActivity activity;
    ContactBackClickListener(ContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
