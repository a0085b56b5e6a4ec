/*
 * Gives a dialog button a handler that does nothing itself; an AlertDialog button still closes the
 * dialog by default.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    NoOpDialogListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
