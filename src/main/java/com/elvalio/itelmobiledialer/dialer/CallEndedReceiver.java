/*
 * Broadcast receiver that, for any intent it is given, reinitialises the call screen's player and
 * then clears the static videoCallActive flag that is shared across the call screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallEndedReceiver extends BroadcastReceiver {
    final CallFrameGUIActivity activity;

    CallEndedReceiver(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getBooleanExtra("is_video_call", false);
        this.activity.initializePlayer();
        CallFrameGUIActivity.videoCallActive = false;
    }
}
