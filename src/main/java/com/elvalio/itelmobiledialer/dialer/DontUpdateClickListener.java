/*
 * Dismisses the alert dialog passed to the constructor when the clicked view is tapped; nothing
 * else changes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.view.View;

final class DontUpdateClickListener implements View.OnClickListener {
    final RootActivity activity;
    final AlertDialog dialog;

    DontUpdateClickListener(RootActivity rootActivity, AlertDialog alertDialog) {
        this.activity = rootActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
