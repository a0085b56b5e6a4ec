package com.elvalio.itelmobiledialer.ims.group;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/**
 * Opens the image picker for a group photo and closes the source dialog. The pick comes back to
 * CreateGroupFinalizeActivity under request code 101 (GALLERY_REQUEST_CODE).
 */
final class GalleryOptionClickListener implements View.OnClickListener
{
    final CreateGroupFinalizeActivity activity;
    final Dialog dialog;

    GalleryOptionClickListener(CreateGroupFinalizeActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick( View v )
    {
        Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
        intent.setType( "image/*" );
        activity.startActivityForResult( intent, CreateGroupFinalizeActivity.GALLERY_REQUEST_CODE );
        dialog.dismiss();
    }
}
