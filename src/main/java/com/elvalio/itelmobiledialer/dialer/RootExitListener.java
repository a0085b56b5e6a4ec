/*
 * Finishes the root activity when a dialog button using this listener is pressed; which button was
 * pressed is not checked.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RootExitListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    RootExitListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
