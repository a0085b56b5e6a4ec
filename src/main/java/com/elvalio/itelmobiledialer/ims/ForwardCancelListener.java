/*
 * Cancel handler for the forward confirmation dialog: it closes the dialog and shows a "Canceled!"
 * toast, leaving the forward activity open and sending nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.util.ToastUtil;

final class ForwardCancelListener implements DialogInterface.OnClickListener {
    final ForwardMessageActivity activity;

    ForwardCancelListener(ForwardMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
        ToastUtil.show("Canceled!");
    }
}
