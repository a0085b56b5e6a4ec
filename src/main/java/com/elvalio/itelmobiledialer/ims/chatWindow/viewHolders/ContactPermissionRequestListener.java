/*
 * Chains a storage-permission prompt after an earlier grant and passes itself to
 * ContactPermissionOpenListener so the opener can reach the vCard file.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.permissions.PermissionDialogActivity;

class ContactPermissionRequestListener implements AppPermissionListener {
    final ContactPermissionClickListener outer;

    ContactPermissionRequestListener(ContactPermissionClickListener contactPermissionClickListener) {
        this.outer = contactPermissionClickListener;
    }

    @Override
    public void onPermissionGranted() {
        // A rejection, here or at the next step, does nothing.
        PermissionDialogActivity.start(PermissionDialogActivity.PermissionType.Storage, new ContactPermissionOpenListener(this));
    }

    @Override
    public void onPermissionRejected() {
    }
}
