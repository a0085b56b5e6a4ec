/*
 * Click handler that closes the AlertDialogActivity it was built with whenever its view is tapped,
 * setting no result.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

final class AlertCancelListener implements View.OnClickListener {
    final AlertDialogActivity activity;

    AlertCancelListener(final AlertDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
