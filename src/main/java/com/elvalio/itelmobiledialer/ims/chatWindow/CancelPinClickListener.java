/*
 * Dismisses the PIN dialog when its cancel button is tapped. Nothing is saved, and the owner's
 * entered PIN is cleared the next time the dialog opens.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Dialog;
import android.view.View;

final class CancelPinClickListener implements View.OnClickListener {

    final PinDialogHelper owner;
    final Dialog dialog;

    CancelPinClickListener(PinDialogHelper owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
