/*
 * Runnable that, when run, asks for storage permission and passes along a listener bound to this
 * task. The later location result then reaches the stored sender.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.messageSender;

import com.elvalio.itelmobiledialer.permissions.PermissionDialogActivity;

final class StoragePermissionTask implements Runnable {
    final MessageSender sender;

    StoragePermissionTask(MessageSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Storage, new StoragePermissionListener(this));
    }
}
