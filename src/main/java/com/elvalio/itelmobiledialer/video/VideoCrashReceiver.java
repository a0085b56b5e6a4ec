/*
 * Ends the video call when a crash broadcast arrives. It shows a toast built from the
 * video_crashed extra and calls endCall.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

final class VideoCrashReceiver extends BroadcastReceiver {
    final VideoCallFrameActivity activity;


    VideoCrashReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String video_crashed = intent.getStringExtra("video_crashed");
        // A broadcast without the extra is ignored, so the call goes on.
        if (video_crashed == null) return;
        String toastMessage = "Video Not Available ";
        // An empty extra gives "Video Not Available ", and "decoder" gives "Video Not Available :
        // decoder".
        if (video_crashed.length() > 0) toastMessage += ": ";
        Toast.makeText(activity.getApplicationContext(), toastMessage + video_crashed, Toast.LENGTH_LONG).show();
        Log.e("VideoCallFrameActivity", "Killing Video Activity : " + video_crashed);
        activity.endCall();
    }
}
