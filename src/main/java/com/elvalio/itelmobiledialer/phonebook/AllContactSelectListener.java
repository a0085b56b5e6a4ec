/*
 * Click handler for one contact row in AllContactActivty. Depending on the activity's sendSmsFlag,
 * it either hands the row's number back to the caller or adds the contact through addToFavorites.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class AllContactSelectListener implements View.OnClickListener {
    final AllContactActivty.ContactListAdapter.ContactViewHolder holder;
    final String number;
    final int contactType;
    final String actualPin;
    final ContactEntry entry;

    AllContactSelectListener(AllContactActivty.ContactListAdapter.ContactViewHolder holder, String number, int contactType, String actualPin, ContactEntry entry) {
        this.holder = holder;
        this.number = number;
        this.contactType = contactType;
        this.actualPin = actualPin;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        // In pick mode 1 the number is returned as send_sms with RESULT_OK, and the screen
        // closes. Otherwise the contact is selected in place.
        if (this.holder.adapter.activity.sendSmsFlag == 1) {
            Intent intent = new Intent();
            intent.putExtra("send_sms", number);
            // setResult comes before finish, so the caller receives this intent.
            this.holder.adapter.activity.setResult(Activity.RESULT_OK, intent);
            this.holder.adapter.activity.finish();
            return;
        }
        // Any sendSmsFlag other than 1 passes the number and entry to addToFavorites and keeps the
        // screen open.
        AllContactActivty.addToFavorites(this.holder.adapter.activity, this.number, this.entry);
    }
}
