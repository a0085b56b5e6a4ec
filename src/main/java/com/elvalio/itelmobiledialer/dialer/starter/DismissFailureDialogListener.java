/*
 * OK-button handler for the failure dialog that SmsAckWaitTimer.onFinish builds; it just closes
 * that dialog and changes no signup state.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class DismissFailureDialogListener implements DialogInterface.OnClickListener
{
    final SmsAckWaitTimer owner;
    
    DismissFailureDialogListener(SmsAckWaitTimer owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
