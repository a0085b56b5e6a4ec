package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog passed in at construction and does nothing else.
 */
final class DismissClickListener implements View.OnClickListener {

      final DialogHelper dialogHelper;
      final Dialog dialog;

    DismissClickListener(DialogHelper dialoghelper, Dialog dialog) {
        this.dialogHelper = dialoghelper;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }

}
