/*
 * A tap handler for a group member row that opens the system contact editor prefilled with the
 * member's phone number, then closes the members dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Holds the adapter only so it can reach the owning dialog fragment, which launches the editor and
 * is then dismissed.
 */
final class AddToContactClickListener implements View.OnClickListener {

    final String number;
    final GroupMembersDialogFragment.MembersAdapter adapter;

    AddToContactClickListener(GroupMembersDialogFragment.MembersAdapter membersAdapter, String phoneNumber) {
        adapter = membersAdapter;
        number = phoneNumber;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onClick(View v) {
        // ECLAIR_MR1 is API 7, so API 8 and newer use the ContactsContract insert-or-edit screen,
        // where the user can add the number to an existing contact or a new one; older systems
        // fall back to the legacy People provider with its plain "number" extra.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            adapter.fragment.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(Contacts.People.CONTENT_URI);
            intent.putExtra("number", number);
            adapter.fragment.startActivity(intent);
        }
        // This runs after either branch, so the dialog closes whether or not the user finishes
        // saving the contact.
        adapter.fragment.dismiss();
    }
}
