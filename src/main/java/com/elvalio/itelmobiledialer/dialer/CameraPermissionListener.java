/*
 * Once camera permission is granted, this reserves a new image file on the given profile activity
 * and opens the fullscreen capture screen in image-only mode with request code 657. The activity's
 * onActivityResult handles the result. A rejection does nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.elvalio.itelmobiledialer.ims.FullscreenCameraCaptureActivity;
import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;
import com.elvalio.itelmobiledialer.util.DialerUtils;

import java.io.IOException;

class CameraPermissionListener implements AppPermissionListener {

    final ProfileActivity activity;

    CameraPermissionListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted() {
        try {
            // If creating the file throws, capturedImageUri keeps its earlier value and the
            // capture screen still opens.
            activity.capturedImageUri = Uri.fromFile(DialerUtils.createImageFile());
        } catch (IOException e) {
            Log.e("MyProfileActivity", "Exception creating Image File " + e);
            e.printStackTrace();
        }

        Intent i = new Intent(activity, FullscreenCameraCaptureActivity.class);
        i.putExtra("KEY_SHOULD_CAPTURE_IMAGE_ONLY", true);
        activity.startActivityForResult(i, 657);
    }

    @Override
    public void onPermissionRejected() {

    }
}
