/*
 * Dialog button handler that calls exitApplication on the owning EmailSignupActivity for any
 * button index, so every button of this dialog ends the app.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class EmailSignupDialogClickListener implements DialogInterface.OnClickListener
{
    final EmailSignupActivity activity;
    
    EmailSignupDialogClickListener(EmailSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.exitApplication();
    }
}
