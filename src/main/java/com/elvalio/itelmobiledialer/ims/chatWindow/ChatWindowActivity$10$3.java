package com.elvalio.itelmobiledialer.ims.chatWindow;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

/**
 * Location granted: offer to share this device's location or ask for the peer's.
 */
class ChatWindowActivity$10$3 implements AppPermissionListener {
    final ChatToolbarClickListener this$1;

    ChatWindowActivity$10$3(final ChatToolbarClickListener this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onPermissionGranted() {
        this$1.activity.showLocationOptions();
    }

    @Override
    public void onPermissionRejected() {
    }
}
