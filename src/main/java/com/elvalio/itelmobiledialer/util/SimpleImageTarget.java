package com.elvalio.itelmobiledialer.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class SimpleImageTarget extends com.bumptech.glide.request.b.b {
    final WeakReference imageViewRef;

    SimpleImageTarget(ImageView view, WeakReference imageViewRef) {
        super(view);
        this.imageViewRef = imageViewRef;
    }

    @Override
    protected final void a(Bitmap bitmap) {
        ((ImageView) imageViewRef.get()).setImageBitmap(bitmap);
    }

    @Override
    public final void a(Exception e, Drawable drawable) {
        
    }
}
