/*
 * Closes the full-screen chat-history options dialog when its content area is tapped.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

final class ContentDismissClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final Dialog dialog;

    ContentDismissClickListener(DialogHelper owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only the dialog is closed; no option from the sheet runs.
        dialog.dismiss();
    }
}
