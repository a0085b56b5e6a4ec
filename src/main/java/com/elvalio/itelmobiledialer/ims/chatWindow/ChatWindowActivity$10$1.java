package com.elvalio.itelmobiledialer.ims.chatWindow;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

/**
 * Storage granted: pick a file to send.
 */
class ChatWindowActivity$10$1 implements AppPermissionListener {
    final ChatToolbarClickListener this$1;

    ChatWindowActivity$10$1(final ChatToolbarClickListener this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onPermissionGranted() {
        this$1.activity.pickAttachment();
    }

    @Override
    public void onPermissionRejected() {
    }
}
