/*
 * Closes a dialog from its button with dismiss, which unlike cancel runs no OnCancelListener;
 * SearchResultReceiver uses it for the fetch-failure alert.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
    {
        final AdvanceSearchActivityProfile activity;

        DismissDialogListener(AdvanceSearchActivityProfile activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    }
