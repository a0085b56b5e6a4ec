/*
 * Click listener that closes the GIF and sticker preview screen it was given.
 */
package com.elvalio.itelmobiledialer.ims.preview;

import android.view.View;

final class GifPreviewCloseListener implements View.OnClickListener {
    final GifAndStickerPreviewActivity activity;

    GifPreviewCloseListener(GifAndStickerPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
