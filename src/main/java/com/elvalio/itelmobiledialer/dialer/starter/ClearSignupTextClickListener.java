/*
 * Button handler that empties the number input of the owning SignupActivityWithSMS and does
 * nothing else, whatever button was pressed.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class ClearSignupTextClickListener implements DialogInterface.OnClickListener
{
    final SignupActivityWithSMS activity;
    
    ClearSignupTextClickListener(SignupActivityWithSMS activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.numberInput.setText("");
    }
}
