package com.elvalio.itelmobiledialer.ims.chatWindow;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

/**
 * Storage granted: pick a file to send.
 */
class AttachmentPermissionListener implements AppPermissionListener {
    final ChatToolbarClickListener toolbarListener;

    AttachmentPermissionListener(final ChatToolbarClickListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    @Override
    public void onPermissionGranted() {
        toolbarListener.activity.pickAttachment();
    }

    @Override
    public void onPermissionRejected() {
    }
}
