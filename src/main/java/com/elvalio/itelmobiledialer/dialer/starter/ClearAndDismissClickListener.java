/*
 * Clears the number input on the owning SignupActivityWithSMS and dismisses the activity's managed
 * dialog registered under id 4, whichever button was pressed.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class ClearAndDismissClickListener implements DialogInterface.OnClickListener
{
    final SignupActivityWithSMS activity;
    
    ClearAndDismissClickListener(SignupActivityWithSMS activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.numberInput.setText("");
        activity.dismissDialog(4);
    }
}
