/*
 * Closes the chat-history options and opens the hide/unhide PIN dialog for that chat.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.PinDialogHelper;

final class HideChatClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final Dialog dialog;
    final String number;
    final String groupId;
    final int messageType;

    HideChatClickListener(DialogHelper owner, Dialog dialog, String number, String groupId, int messageType) {
        this.owner = owner;
        this.dialog = dialog;
        this.number = number;
        this.groupId = groupId;
        this.messageType = messageType;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // A new PinDialogHelper is built on the helper's context for each click. It gets the
        // number, the group id and a messageType of 1 for encrypted chats or 0 otherwise.
        new PinDialogHelper(owner.context).showPinDialog(number, groupId, messageType);
    }
}
