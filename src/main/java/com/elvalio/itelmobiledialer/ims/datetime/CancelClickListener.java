/*
 * Dismisses the given dialog when the attached view is clicked, with no result sent to any
 * listener.
 */
package com.elvalio.itelmobiledialer.ims.datetime;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
    final Dialog dialog;

    CancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
