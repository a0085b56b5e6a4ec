/*
 * Closes the dialog whose button was pressed, whichever button id it reports, and does nothing
 * else.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final CreateTempGroupActivity activity;

    DismissDialogClickListener(CreateTempGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }
}
