/*
 * Click listener that closes the image preview screen it was given.
 */
package com.elvalio.itelmobiledialer.ims.preview;

import android.view.View;

final class ImagePreviewCloseListener implements View.OnClickListener {
    final ImagePreviewActivity activity;

    ImagePreviewCloseListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
