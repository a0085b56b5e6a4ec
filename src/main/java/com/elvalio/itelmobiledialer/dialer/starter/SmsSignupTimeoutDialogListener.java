/*
 * OK-button handler for the failure dialog built by SmsSignupTimeoutTimer.onFinish; it closes that
 * dialog and leaves all signup state unchanged.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class SmsSignupTimeoutDialogListener implements DialogInterface.OnClickListener
{
    final SmsSignupTimeoutTimer owner;
    
    SmsSignupTimeoutDialogListener(SmsSignupTimeoutTimer owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
