package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

/**
 * Button handler that, for any button index, passes the owning AutoSignupActivity to exitToSplash
 * so the user leaves the signup flow.
 */
final class AutoSignupFinishClickListener implements DialogInterface.OnClickListener
{
    final AutoSignupActivity activity;
    
    AutoSignupFinishClickListener(AutoSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AutoSignupActivity.exitToSplash(this.activity);
    }
}
