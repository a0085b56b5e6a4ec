/*
 * Click listener whose only effect is to dismiss the dialog passed to its constructor.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Dialog;
import android.view.View;

final class CloseDialogListener implements View.OnClickListener {
    final Dialog dialog;

    CloseDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
