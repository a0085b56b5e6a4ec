/*
 * Runs when the dialog is cancelled rather than answered with a button, and hands the owning
 * activity to AutoSignupActivity.exitToSplash.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class AutoSignupCancelListener implements DialogInterface.OnCancelListener
{
    final AutoSignupActivity activity;
    
    AutoSignupCancelListener(AutoSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        AutoSignupActivity.exitToSplash(this.activity);
    }
}
