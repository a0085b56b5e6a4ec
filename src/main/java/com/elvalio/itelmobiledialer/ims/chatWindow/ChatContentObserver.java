/*
 * Reloads the chat window's messages whenever the observed content reports a change. Passing a
 * null handler to super means onChange runs directly rather than being posted to a handler.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.database.ContentObserver;

final class ChatContentObserver extends ContentObserver {

    final ChatWindowActivity activity;

    ChatContentObserver(ChatWindowActivity activity) {
        super(null);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        activity.refreshMessages();
    }
}
