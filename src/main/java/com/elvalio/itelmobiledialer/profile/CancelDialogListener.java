/*
 * Handles a dialog's OK button by cancelling the dialog instead of dismissing it, so the dialog's
 * OnCancelListener, such as CancelResultListener, runs as well.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
    {
        final AdvanceSearchActivityProfile activity;

        CancelDialogListener(AdvanceSearchActivityProfile activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            dialog.cancel();
        }
    }
