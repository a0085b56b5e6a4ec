/*
 * Logs out and finishes the root activity when a dialog using this listener is cancelled, for
 * example by the back key.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final RootActivity activity;

    CancelListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.logoutAndFinish();
    }
}
