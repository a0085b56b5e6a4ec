/*
 * Cancel button of the new-PIN dialog; it closes the dialog without saving anything.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

final class CancelPinClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final Dialog dialog;

    CancelPinClickListener(DialogHelper owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The value stored under pin_code_for_hide_chat stays as it was.
        dialog.dismiss();
    }
}
