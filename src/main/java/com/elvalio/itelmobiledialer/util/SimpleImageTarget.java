/*
 * Puts a loaded bitmap into the ImageView held by the weak reference. A failed load changes
 * nothing, so the view keeps whatever it showed before.
 */
package com.elvalio.itelmobiledialer.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class SimpleImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    /**
     * setResource writes to this view, not to the one passed to the superclass.
     */
    final WeakReference imageViewRef;

    SimpleImageTarget(ImageView view, WeakReference imageViewRef) {
        super(view);
        this.imageViewRef = imageViewRef;
    }

    @Override
    protected final void setResource(Bitmap bitmap) {
        ((ImageView) imageViewRef.get()).setImageBitmap(bitmap);
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable drawable) {
        
    }
}
