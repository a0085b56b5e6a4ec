/*
 * Middle link of the contact-file chain. When the earlier grant arrives, it asks for the storage
 * permission and hands on a ContactFileOpenListener that does the opening.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.permissions.PermissionDialogActivity;

/**
 * Listener for requesting storage permission before opening a contact file.
 */
class ContactFilePermissionListener implements AppPermissionListener {
    final ContactFileClickListener outer;

    ContactFilePermissionListener(ContactFileClickListener contactFileClickListener) {
        this.outer = contactFileClickListener;
    }

    @Override
    public void onPermissionGranted() {
        // Both rejection callbacks are empty, so the file opens only after both grants.
        PermissionDialogActivity.start(PermissionDialogActivity.PermissionType.Storage, new ContactFileOpenListener(this));
    }

    @Override
    public void onPermissionRejected() {
    }
}
