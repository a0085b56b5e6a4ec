/*
 * Puts a loaded bitmap into the ImageView held by the weak reference, or shows the given drawable
 * resource when the load fails.
 */
package com.elvalio.itelmobiledialer.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class ResourceImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final WeakReference imageViewRef;
    /**
     * The drawable resource shown by onLoadFailed.
     */
    final int fallbackResId;

    ResourceImageTarget(ImageView view, WeakReference imageViewRef, int fallbackResId) {
        super(view);
        this.imageViewRef = imageViewRef;
        this.fallbackResId = fallbackResId;
    }

    @Override
    protected final void setResource(Bitmap bitmap) {
        ((ImageView) imageViewRef.get()).setImageBitmap(bitmap);
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable drawable) {
        ((ImageView) imageViewRef.get()).setImageResource(fallbackResId);
    }
}
