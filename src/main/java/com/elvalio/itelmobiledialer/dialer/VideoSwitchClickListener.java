/*
 * Switches the current call between audio and video on click. Unless exactly one session exists,
 * it only shows a toast. For a video call it flips the static videoCallActive flag, sends a switch
 * update with 1 for on or 0 for off, and sets the preview to match. Otherwise it requests an
 * audio-video switch for the call.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;

final class VideoSwitchClickListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    VideoSwitchClickListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onClick(View view) {
        // Zero sessions take this branch too, not only several.
        if (SessionRegistry.getInstance().getSessionIds().size() != 1) {
            Toast.makeText(this.activity, "Audio video Switching for multiple calls.", Toast.LENGTH_LONG).show();
        } else if (SipProvider.isVideoCall(this.activity.callId)) {
            if (!CallFrameGUIActivity.videoCallActive) {
                CallFrameGUIActivity.videoCallActive = true;
                this.activity.sendCallSwitchUpdate(this.activity.number, 1, this.activity.callId);
            } else {
                CallFrameGUIActivity.videoCallActive = false;
                this.activity.sendCallSwitchUpdate(this.activity.number, 0, this.activity.callId);
            }
            this.activity.switchVideoPreviewStatus(CallFrameGUIActivity.videoCallActive);
        } else {
            this.activity.sendAudioVideoSwitch(this.activity.number, this.activity.callId);
            this.activity.videoToggle.isChecked();
        }
    }
}
