/*
 * On click, sends the stored message text through the MessageSender singleton, then dismisses the
 * dialog that held the button.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;

final class SendMessageClickListener implements View.OnClickListener
{
    final DriveFragment fragment;
    final String message;
    final Dialog dialog;

    SendMessageClickListener(DriveFragment fragment, String message, Dialog dialog)
    {
        this.fragment = fragment;
        this.message = message;
        this.dialog = dialog;
    }

    @Override public final void onClick(View view)
    {
        // Sending comes first, so the dialog is dismissed only after sendMessage returns without
        // throwing.
        MessageSender.getInstance().sendMessage(this.message);
        this.dialog.dismiss();
    }
}
