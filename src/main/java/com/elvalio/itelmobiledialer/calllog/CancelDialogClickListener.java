/*
 * Dismisses the delete-history dialog when its negative button is pressed. Nothing is deleted.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final DeleteHistoryClickListener deleteHistoryClickListener;

    CancelDialogClickListener(DeleteHistoryClickListener deleteHistoryClickListener) {
        this.deleteHistoryClickListener = deleteHistoryClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The index of the pressed button is ignored.
        dialogInterface.dismiss();
    }
}
