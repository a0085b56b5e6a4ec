/*
 * Puts a loaded bitmap into the ImageView held by the weak reference. When the load fails, it
 * shows a letter avatar built from a string key.
 */
package com.elvalio.itelmobiledialer.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class StringImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final WeakReference imageViewRef;
    /**
     * Passed unchanged to setLetterAvatar when the load fails.
     */
    final String imageKey;

    StringImageTarget(ImageView view, WeakReference imageViewRef, String imageKey) {
        super(view);
        this.imageViewRef = imageViewRef;
        this.imageKey = imageKey;
    }

    @Override
    protected final void setResource(Bitmap bitmap) {
        ((ImageView) imageViewRef.get()).setImageBitmap(bitmap);
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable drawable) {
        // The fallback avatar is drawn into the same weakly held view that a successful load would
        // fill.
        com.elvalio.itelmobiledialer.wrappres.ContactImageLoader.LetterAvatar.setLetterAvatar(imageKey, (ImageView) imageViewRef.get());
    }
}
