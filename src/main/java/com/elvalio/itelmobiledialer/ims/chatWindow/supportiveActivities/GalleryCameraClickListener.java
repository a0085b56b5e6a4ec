/*
 * Click handler for the gallery's first tile: it starts the full-screen camera screen for a result
 * with request code 59, which the gallery's onActivityResult matches to add the captured photo to
 * the selection.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.FullscreenCameraCaptureActivity;

final class GalleryCameraClickListener implements View.OnClickListener {
    final FullScreenImageGalleryActivity.ImageAdapter.ImageViewHolder holder;

    GalleryCameraClickListener(FullScreenImageGalleryActivity.ImageAdapter.ImageViewHolder holder){
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        Intent startFullscreenCameraCaptureIntent = new Intent( holder.imageAdapter.outerActivity(), FullscreenCameraCaptureActivity.class );
        holder.imageAdapter.outerActivity().startActivityForResult( startFullscreenCameraCaptureIntent, 59 );
    }
}
