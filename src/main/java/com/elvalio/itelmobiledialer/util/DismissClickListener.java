/*
 * Click listener that closes the dialog handed to its constructor when the bound view is clicked.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {

      final DialogHelper dialogHelper;
      final Dialog dialog;

    DismissClickListener(DialogHelper dialogHelper, Dialog dialog) {
        this.dialogHelper = dialogHelper;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }

}
