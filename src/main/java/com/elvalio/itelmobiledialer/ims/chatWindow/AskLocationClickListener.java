/*
 * Sends a location request into the current chat when its button is clicked, then closes the
 * dialog that held the button. The request is a text message carrying the local username and the
 * current time in whole seconds. An activity that implements Controllable is also asked to hide
 * its bottom fragments.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;

final class AskLocationClickListener implements View.OnClickListener {
    final Activity activity;
    final Dialog dialog;

    AskLocationClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MessageSender messageSender = MessageSender.getInstance();

        long timestamp = System.currentTimeMillis();
        // Integer division drops the milliseconds, e.g. 12345678 ms becomes 12345 s.
        timestamp = timestamp / 1000;
        // The prefix is the same text that the accept and use listeners later replace.
        String content = "askLocation:{{{" + UserSession.getUsername() + "||" + timestamp + "}}}";

        messageSender.sendMessage(content);
        if (activity instanceof Controllable) {
            ((Controllable) activity).handleRequest(Controllable.RequestType.HideBottomFragments);
        }
        dialog.dismiss();
    }
}
