package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ACTION_HEADSET_PLUG during a call: plugging in a wired headset turns the speaker off,
 * so the call is heard in the headset.
 */
final class HeadsetPlugReceiver extends BroadcastReceiver {
    final CallFrameGUIActivity activity;

    HeadsetPlugReceiver(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // "state" is 1 when a headset is plugged in and 0 when it is removed.
        if (intent.getIntExtra("state", 0) == 1) {
            this.activity.setSpeakerState(false);
        }
    }
}
