/*
 * Broadcast receiver that asks the server's loader to reload its contacts whenever an intent
 * carrying extras arrives; intents without any extras are ignored.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ContactsChangeReceiver extends BroadcastReceiver {
    final ContactListFragmentServer server;

    ContactsChangeReceiver(ContactListFragmentServer server) {
        super();
        this.server = server;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            server.loader.onContentChanged();
        }
    }
}
