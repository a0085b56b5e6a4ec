/*
 * Click handler that only dismisses the given dialog, so InviteSubscriberContactPickerActivity
 * stays open and its selected contacts are left as they were.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.view.View;

final class InviteSubscriberDismissListener implements View.OnClickListener {

    final InviteSubscriberContactPickerActivity activity;
    final Dialog dialog;

    InviteSubscriberDismissListener(InviteSubscriberContactPickerActivity a, Dialog d) {
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
