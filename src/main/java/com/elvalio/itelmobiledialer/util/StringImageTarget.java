package com.elvalio.itelmobiledialer.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class StringImageTarget extends com.bumptech.glide.request.b.b {
    final WeakReference imageViewRef;
    final String imageKey;

    StringImageTarget(ImageView view, WeakReference imageViewRef, String imageKey) {
        super(view);
        this.imageViewRef = imageViewRef;
        this.imageKey = imageKey;
    }

    @Override
    protected final void a(Bitmap bitmap) {
        ((ImageView) imageViewRef.get()).setImageBitmap(bitmap);
    }

    @Override
    public final void a(Exception e, Drawable drawable) {
        ImageUtil.FallbackImage.show(imageKey, (ImageView) imageViewRef.get());
    }
}
