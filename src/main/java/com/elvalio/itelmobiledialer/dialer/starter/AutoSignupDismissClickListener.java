/*
 * Button handler that only closes the dialog, leaving the auto-signup state and the current screen
 * exactly as they were before the click.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class AutoSignupDismissClickListener implements DialogInterface.OnClickListener
{
    final AutoSignupActivity activity;
    
    AutoSignupDismissClickListener(AutoSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
