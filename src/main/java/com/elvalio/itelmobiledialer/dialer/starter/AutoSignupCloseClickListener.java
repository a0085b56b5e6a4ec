/*
 * Button handler that ignores which button fired and routes the owning AutoSignupActivity to
 * exitToSplash, the same exit the back and cancel handlers use.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class AutoSignupCloseClickListener implements DialogInterface.OnClickListener
{
    final AutoSignupActivity activity;
    
    AutoSignupCloseClickListener(AutoSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AutoSignupActivity.exitToSplash(this.activity);
    }
}
