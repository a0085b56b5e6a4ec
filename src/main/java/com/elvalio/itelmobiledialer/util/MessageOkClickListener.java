/*
 * OK button of showMessageDialog. Because that dialog is not cancelable, the back key and outside
 * touches leave it open, and this click closes it.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

final class MessageOkClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final Dialog dialog;

    MessageOkClickListener(DialogHelper owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
