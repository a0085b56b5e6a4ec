/*
 * Click handler that only dismisses the given dialog and leaves the InviteSMSContactPickerActivity
 * running.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {

    final InviteSMSContactPickerActivity activity;
    final Dialog dialog;

    DialogDismissListener(InviteSMSContactPickerActivity a, Dialog d) {
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
