/*
 * On confirmation, asks the owning AutoSignupActivity to send the signup SMS and then dismisses
 * the dialog, starting the send before the dismiss.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class AutoSignupConfirmClickListener implements DialogInterface.OnClickListener
{
    final AutoSignupActivity activity;
    
    AutoSignupConfirmClickListener(AutoSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.sendSignupSms();
        dialog.dismiss();
    }
}
