/*
 * Ends the call screen's call when a broadcast reports it: an intent with a duration extra is
 * ignored, a status extra ends the call only when it reads "Call End", and a finish extra also
 * stops the session controller.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallEndReceiver extends BroadcastReceiver
{
    final VideoCallFrameActivity activity;

    CallEndReceiver(VideoCallFrameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if(intent.getStringExtra("display_duration") != null)
            return;
        String status = intent.getStringExtra("display_status");
        if(status != null)
        {
            if("Call End".equals(status))
                activity.endCall();
            // Any other status returns here, so call_finish is never checked for that intent.
            return;
        }
        if(intent.getStringExtra("call_finish") != null)
        {
            activity.endCall();
            if(activity.sessionController != null)
                activity.sessionController.stop("BROADCAST_MESSAGE_FINISH");
        }
    }
}
