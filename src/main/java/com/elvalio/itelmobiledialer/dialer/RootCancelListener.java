/*
 * Finishes the root activity when a dialog using this listener is cancelled, without logging out
 * first.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RootCancelListener implements DialogInterface.OnCancelListener {
    final RootActivity activity;

    RootCancelListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
