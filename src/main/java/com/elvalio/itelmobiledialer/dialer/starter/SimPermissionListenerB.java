/*
 * Permission callback for the signup screen. Once permission is granted it runs
 * chooseSimAndSendSms, and a rejection leaves the screen as it was.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

class SimPermissionListenerB
    implements AppPermissionListener
{

    SimPermissionListenerB(AutoSignupActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted()
    {
        AutoSignupActivity.chooseSimAndSendSms(activity);
    }

    @Override
    public void onPermissionRejected()
    {
    }

    final AutoSignupActivity activity;

}
