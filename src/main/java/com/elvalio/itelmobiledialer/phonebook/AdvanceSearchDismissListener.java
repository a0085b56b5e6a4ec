/*
 * Dialog button handler for the advanced-search failure alert; it closes the dialog whichever
 * button was pressed.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.DialogInterface;

final class AdvanceSearchDismissListener implements DialogInterface.OnClickListener {
    final AdvanceSearchResultReceiver receiver;

    AdvanceSearchDismissListener(AdvanceSearchResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
