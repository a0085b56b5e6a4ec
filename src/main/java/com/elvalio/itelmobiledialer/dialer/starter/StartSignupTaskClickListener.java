/*
 * Dialog button handler that posts a new SaveCredentialsRunnable to a Handler on the current
 * thread's looper, so the runnable runs after this click returns rather than inside it.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;
import android.os.Handler;

final class StartSignupTaskClickListener implements DialogInterface.OnClickListener
{
    final SignupActivityWithSMS activity;
    
    StartSignupTaskClickListener(SignupActivityWithSMS activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        new Handler().post(activity.new SaveCredentialsRunnable());
    }
}
