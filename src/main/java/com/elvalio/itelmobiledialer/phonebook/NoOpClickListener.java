/*
 * Click listener whose handler does nothing, so a view given it becomes clickable yet triggers no
 * action on tap.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final ContactsFragment.ContactsAdapter.ContactViewHolder holder;

    NoOpClickListener(ContactsFragment.ContactsAdapter.ContactViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
    }
}
