/*
 * Click listener for the date dialog's cancel button; it only dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.dateTime;

import android.app.Dialog;
import android.view.View;

final class CancelDateListener implements View.OnClickListener {
    final Dialog dialog;

    CancelDateListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
