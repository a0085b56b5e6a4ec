package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class StartUpRetryClickListener implements DialogInterface.OnClickListener
{
    final StartUpActivity activity;
    
    StartUpRetryClickListener(StartUpActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Every button on this dialog exits, because the index is not checked.
        activity.exitApplication();
    }
}
