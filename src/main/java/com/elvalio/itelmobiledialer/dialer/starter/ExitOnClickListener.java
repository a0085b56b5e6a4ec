/*
 * Finishes the owning AutoSignupActivity only when its clickCount is exactly 3; at any other count
 * the activity stays open and the click has no effect.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener
{
    final AutoSignupActivity activity;
    
    ExitOnClickListener(AutoSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (this.activity.clickCount == 3) {
            activity.finish();
        }
    }
}
