package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Camera switch button of a video call: turns the streaming preview to the camera facing the
 * other way, at the current codec size and display rotation. Does nothing before the preview
 * controller exists.
 */
final class CameraSwitchClickListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    CameraSwitchClickListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.previewController == null) {
            return;
        }
        int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        this.activity.previewController.switchCamera(this.activity.videoWidth, this.activity.videoHeight, rotation);
    }
}
