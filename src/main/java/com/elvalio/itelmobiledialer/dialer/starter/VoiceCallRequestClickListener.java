/*
 * Dialog button handler that asks the service for a voice call by calling
 * SignupActivityWithSMS.sendServiceRequest with requesttype set to voicecall, whatever button was
 * pressed.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class VoiceCallRequestClickListener implements DialogInterface.OnClickListener
{
    final SignupActivityWithSMS activity;
    
    VoiceCallRequestClickListener(SignupActivityWithSMS activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        SignupActivityWithSMS.sendServiceRequest(activity, "requesttype", "voicecall");
    }
}
