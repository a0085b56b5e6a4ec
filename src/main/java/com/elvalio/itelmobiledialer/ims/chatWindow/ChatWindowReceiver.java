/*
 * Routes broadcasts to the open chat window by which extra key the bundle carries. Keys are
 * checked in a fixed order, so only the first match is handled. Status changes refresh the top
 * bar, and typing notices show a short-lived "is typing" label. Burn-message notices refresh the
 * burn handler, and a contact fetched by PIN refreshes the contact of a one-to-one chat. The
 * chatId, isGroupChat and isSecretChat fields of the activity are read at receive time.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.data.ContactNames;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.pbxdialer.R;

final class ChatWindowReceiver extends BroadcastReceiver {

    final ChatWindowActivity activity;

    ChatWindowReceiver(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras carry nothing to route, so they are ignored.
        if (bundle == null)
            return;
        if (bundle.containsKey("status_changed")) {
            if (bundle.containsKey("status_changed")) {
                activity.refreshTopBar();
            } else if (bundle.containsKey("TOP_BAR_INFO_CHANGED")) {
                activity.refreshTopBar();
            }
        } else if (bundle.containsKey("typing_mesage")) {
            String numbr = bundle.getString("typing_mesage");
            String grpID = bundle.getString("groupID");
            int e2e = bundle.getInt("e2e", 0);
            // Any positive e2e value marks the notice as coming from an end-to-end session. A
            // missing extra reads as 0, which means not encrypted.
            boolean isE2eIntent = e2e > 0;
            activity.logger.log("num = " + numbr + ", gID = " + grpID + ", e2e = " + e2e);

            String name = ContactNames.getDisplayName(numbr);
            // Typing notices from blocked numbers are dropped before any label is shown.
            if (AppDataCache.blockedNumbers.contains(numbr)) {
                return;
            }
            if (activity.isGroupChat) {
                // Group chats match on the group id only, so the sender may be any member.
                if (grpID != null && grpID.equals(activity.chatId))
                    activity.typingIndicator.showTemporary(activity.typingView, name + " " + activity.getString(R.string.is_typing));
            } else {
                // A one-to-one chat shows the notice only when the sender is this chat's number
                // and no group id came with it, so a person typing in a group doesn't show here.
                if (numbr != null && numbr.equals(activity.chatId) && grpID == null) {
                    // Secret chats accept only encrypted notices and plain chats accept only
                    // unencrypted ones. For example, e2e=1 arriving in a plain chat shows nothing.
                    if (activity.isSecretChat) {
                        if (isE2eIntent)
                            activity.typingIndicator.showTemporary(activity.typingView, name + " " + activity.getString(R.string.is_typing));
                    } else if (!isE2eIntent)
                        activity.typingIndicator.showTemporary(activity.typingView, name + " " + activity.getString(R.string.is_typing));
                }
            }
        } else if (bundle.containsKey("CALLER_ID")
                && bundle.containsKey("MESSAGE_TYPE")) {
            Log.e("BurnChat", "burn message callerID: "
                    + bundle.getString("CALLER_ID") + " type: "
                    + bundle.getShort("MESSAGE_TYPE"));
            activity.burnMessageHandler.refresh();
        } else if (bundle.containsKey("KEY_GOT_CONTACT_BY_PIN")) {
            // An unreadable parcelable or other failure is caught and logged, so the receiver
            // keeps running.
            try {
                ContactEntry contactEntry = bundle.getParcelable("KEY_GOT_CONTACT_BY_PIN");
                // Only a one-to-one chat whose number equals the fetched contact's number
                // refreshes; group chats ignore this notice.
                if (contactEntry != null && contactEntry.number.equals(activity.chatId)
                        && !activity.isGroupChat)
                    activity.refreshContact();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
