/*
 * Last step of a two-stage permission chain. Once the storage grant arrives, it opens the vCard
 * file reached through outer.outer in whatever app handles text/x-vcard.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.content.Intent;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.GenericFileProvider;

/**
 * Listener for opening a contact file (vCard) after storage permission has been granted.
 * Uses GenericFileProvider to create a content URI for the file.
 */
class ContactFileOpenListener implements AppPermissionListener {
    final ContactFilePermissionListener outer;

    ContactFileOpenListener(ContactFilePermissionListener contactFilePermissionListener) {
        this.outer = contactFilePermissionListener;
    }

    @Override
    public void onPermissionGranted() {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);

        // The authority is the package name plus a fixed suffix. It has to match the authority the
        // provider is declared with, or getUriForFile cannot build the content URI.
        String authority = AppContextHolder.getInstance().getContext().getPackageName() + ".my.package.name.provider";
        viewIntent.setDataAndType(GenericFileProvider.getUriForFile(AppContextHolder.getInstance().getContext(),
                authority, outer.outer.vcardFile), "text/x-vcard");

        // NEW_TASK is required because the activity starts from the application context, and the
        // read grant lets the viewer open the URI.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppContextHolder.getInstance().getContext().startActivity(viewIntent);
    }

    @Override
    public void onPermissionRejected() {
    }
}
