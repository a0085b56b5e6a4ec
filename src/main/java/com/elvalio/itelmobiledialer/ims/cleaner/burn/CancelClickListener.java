/*
 * Closes the burn-time dialog without touching the saved burn-time preference.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final Dialog dialog;

    CancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override public final void onClick(View view) {
        dialog.dismiss();
    }
}
