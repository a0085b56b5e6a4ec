/*
 * Opens the vCard file of the ContactPermissionClickListener, reached through outer.outer, after
 * the storage grant that ContactPermissionRequestListener asked for. It does this by viewing a
 * file-provider content URI typed text/x-vcard.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.content.Intent;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.GenericFileProvider;

class ContactPermissionOpenListener implements AppPermissionListener {
    final ContactPermissionRequestListener outer;

    ContactPermissionOpenListener(ContactPermissionRequestListener contactPermissionRequestListener) {
        this.outer = contactPermissionRequestListener;
    }

    @Override
    public void onPermissionGranted() {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);

        // getUriForFile resolves the file only if this authority string matches the one the
        // provider is registered with.
        String authority = AppContextHolder.getInstance().getContext().getPackageName() + ".my.package.name.provider";
        viewIntent.setDataAndType(GenericFileProvider.getUriForFile(AppContextHolder.getInstance().getContext(), authority,
                outer.outer.vcardFile), "text/x-vcard");

        // The start comes from the application context, so NEW_TASK is required; the read grant
        // lets the viewer open the URI.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppContextHolder.getInstance().getContext().startActivity(viewIntent);
    }

    @Override
    public void onPermissionRejected() {
    }
}
