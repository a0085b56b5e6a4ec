/*
 * Handles the camera choice in the image source dialog. It prepares a file URI for the photo,
 * opens the fullscreen capture screen for a result and then closes the dialog.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.FullscreenCameraCaptureActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;

import java.io.IOException;

final class CameraCaptureClickListener implements View.OnClickListener
{
    final CreateGroupFinalizeActivity activity;
    final Dialog dialog;

    CameraCaptureClickListener(CreateGroupFinalizeActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick( View v )
    {
        // If creating the file fails, the error is only logged and cameraImageUri keeps its
        // earlier value, but the capture screen is still started.
        try {
            activity.cameraImageUri = Uri.fromFile( DialerUtils.createImageFile() );
        } catch (IOException e) {
            Log.e("groupcreatefinalize", "Exception creating Image File " + e);
            e.printStackTrace();
        }
        Intent cameraIntent= new Intent( activity, FullscreenCameraCaptureActivity.class );
        // Asks the capture screen for a still image only.
        cameraIntent.putExtra( "KEY_SHOULD_CAPTURE_IMAGE_ONLY", true );
        // The result handler must check for CAPTURE_FULLSCREEN_REQUEST.
        activity.startActivityForResult( cameraIntent , CreateGroupFinalizeActivity.CAPTURE_FULLSCREEN_REQUEST );
        // The dialog is dismissed after the launch, so the chooser does not stay open under the
        // camera.
        dialog.dismiss();
    }
}
