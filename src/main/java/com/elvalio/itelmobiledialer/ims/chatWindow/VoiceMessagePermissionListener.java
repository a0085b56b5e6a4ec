package com.elvalio.itelmobiledialer.ims.chatWindow;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

/**
 * Microphone granted: record a voice note to send.
 */
class VoiceMessagePermissionListener implements AppPermissionListener {
    final ChatToolbarClickListener toolbarListener;

    VoiceMessagePermissionListener(final ChatToolbarClickListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    @Override
    public void onPermissionGranted() {
        toolbarListener.activity.recordVoiceMessage();
    }

    @Override
    public void onPermissionRejected() {
    }
}
