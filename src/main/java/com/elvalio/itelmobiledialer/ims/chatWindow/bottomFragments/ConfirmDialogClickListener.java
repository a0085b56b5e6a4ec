/*
 * Handles the confirm button of a dialog. A click opens the date-time picker with a new callback
 * that holds this listener, so the callback can reach the stored fragment and message. The dialog
 * is then dismissed.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.dateTime.DateTimePicker;

final class ConfirmDialogClickListener implements View.OnClickListener
{
    final DriveFragment fragment;
    final String message;
    final Dialog dialog;

    ConfirmDialogClickListener(DriveFragment fragment, String message, Dialog dialog)
    {
        this.fragment = fragment;
        this.message = message;
        this.dialog = dialog;
    }

    @Override public final void onClick(View view)
    {
        DateTimePicker.show(new DateTimePickedCallback(this));
        this.dialog.dismiss();
    }
}
