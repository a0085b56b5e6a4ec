package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the phone's new-contact editor filled with a directory result's name and number; the
 * search screen refreshes its rows when the editor returns (request 1122).
 */
final class AddToContactsClickListener implements View.OnClickListener {
    final DirectorySearchActivity.SearchResultAdapter.ContactViewHolder holder;
    final String name;
    final String number;

    AddToContactsClickListener(DirectorySearchActivity.SearchResultAdapter.ContactViewHolder holder, String name, String number) {
        this.holder = holder;
        this.name = name;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        holder.parent.host.startActivityForResult(intent, 1122);
    }
}
