package com.elvalio.itelmobiledialer.ims.chatWindow;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

/**
 * Microphone granted: record a voice note to send.
 */
class ChatWindowActivity$10$2 implements AppPermissionListener {
    final ChatToolbarClickListener this$1;

    ChatWindowActivity$10$2(final ChatToolbarClickListener this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onPermissionGranted() {
        this$1.activity.recordVoiceMessage();
    }

    @Override
    public void onPermissionRejected() {
    }
}
