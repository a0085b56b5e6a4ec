/*
 * On click, reads the display's current rotation and stores it in VideoCrashNotifier's static
 * frameCounter. It then restarts the activity's preview with that rotation and the activity's
 * video width and height.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

import com.elvalio.itelmobiledialer.video.VideoCrashNotifier;

final class DisplayRotationClickListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    DisplayRotationClickListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onClick(View view) {
        VideoCrashNotifier.frameCounter = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        this.activity.previewController.restartPreview(VideoCrashNotifier.frameCounter, this.activity.videoWidth, this.activity.videoHeight);
    }
}
