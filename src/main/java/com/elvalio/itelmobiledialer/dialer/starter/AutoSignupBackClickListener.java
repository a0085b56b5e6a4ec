/*
 * Dialog button handler that leaves the auto-signup flow by passing the owning activity to
 * AutoSignupActivity.exitToSplash, whichever button index was pressed.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class AutoSignupBackClickListener implements DialogInterface.OnClickListener
{
    final AutoSignupActivity activity;
    
    AutoSignupBackClickListener(AutoSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AutoSignupActivity.exitToSplash(this.activity);
    }
}
