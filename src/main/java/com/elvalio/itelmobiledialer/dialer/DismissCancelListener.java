/*
 * When the dialog is cancelled, dismisses it explicitly and then logs out and finishes the root
 * activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final RootActivity activity;

    DismissCancelListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        this.activity.logoutAndFinish();
    }
}
