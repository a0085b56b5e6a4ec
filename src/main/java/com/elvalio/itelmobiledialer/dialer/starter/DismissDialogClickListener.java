/*
 * View click handler that dismisses the dialog passed in at construction, so that object must be
 * the dialog actually on screen.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    final SignupActivityWithSMS activity;
    final Dialog dialog;

    DismissDialogClickListener(SignupActivityWithSMS activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
