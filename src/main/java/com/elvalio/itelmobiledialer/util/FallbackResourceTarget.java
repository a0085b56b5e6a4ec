package com.elvalio.itelmobiledialer.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class FallbackResourceTarget extends com.bumptech.glide.request.b.b {
    final WeakReference imageViewRef;
    final int fallbackResId;

    FallbackResourceTarget(ImageView view, WeakReference imageViewRef, int fallbackResId) {
        super(view);
        this.imageViewRef = imageViewRef;
        this.fallbackResId = fallbackResId;
    }

    @Override
    protected final void a(Bitmap bitmap) {
        ((ImageView) imageViewRef.get()).setImageBitmap(bitmap);
    }

    @Override
    public final void a(Exception e, Drawable drawable) {
        ((ImageView) imageViewRef.get()).setImageResource(fallbackResId);
    }
}
