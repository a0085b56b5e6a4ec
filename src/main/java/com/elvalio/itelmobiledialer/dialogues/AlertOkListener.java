/*
 * Click handler that closes the AlertDialogActivity it was built with when tapped, without setting
 * any result here.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

final class AlertOkListener implements View.OnClickListener {
    final AlertDialogActivity activity;

    AlertOkListener(final AlertDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
