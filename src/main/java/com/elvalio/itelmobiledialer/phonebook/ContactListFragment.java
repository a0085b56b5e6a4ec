package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * A contact list page whose rows hand their call, video call and chat actions to the dialer
 * through the same dialer GUI intent as ContactListFragmentServer.
 */
public final class ContactListFragment extends Fragment {

    final ContactListFragmentServer.ActionDispatcher actions = new ContactListFragmentServer.ActionDispatcher(this);

    /**
     * Sends the action (startcall, startvideocall, startims) with the number to the dialer.
     */
    static void sendAction(ContactListFragment fragment, String action, String number) {
        fragment.actions.dispatch(action, number);
    }

    /**
     * What a row's listeners need: the page that owns the row and a context to start screens from.
     */
    final class ContactHolder {
        final ContactListFragment owner = ContactListFragment.this;
        final Context context;

        ContactHolder(Context context) {
            this.context = context;
        }
    }
}
