/*
 * Cancels the delete-for-everyone confirmation: clears the shared message selection, then closes
 * the clicked dialog.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import android.content.DialogInterface;

final class CancelDeleteForAllListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        MessageSelection.clearSelection();
        dialog.dismiss();

    }
}
