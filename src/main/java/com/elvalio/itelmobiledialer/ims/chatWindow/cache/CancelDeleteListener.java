/*
 * Cancels the local delete confirmation by clearing the shared message selection, then dismissing
 * the clicked dialog.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MessageSelection.clearSelection();
        dialog.dismiss();
    }
}
