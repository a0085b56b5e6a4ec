/*
 * Glide bitmap target used by ContactImageLoader.loadAvatarOrImage. A loaded bitmap is set on the
 * view reached through the weak reference, and a failed load draws a letter avatar from
 * fallbackText on that same view instead.
 */
package com.elvalio.itelmobiledialer.wrappres;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class BitmapImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final WeakReference<ImageView> imageRef;
    final String fallbackText;
    BitmapImageTarget(ImageView view,WeakReference<ImageView> imageRef,String fallbackText) {
        super(view);
        this.imageRef = imageRef;
        this.fallbackText = fallbackText;
    }

    @Override
    protected void setResource(Bitmap bitmap) {
        imageRef.get().setImageBitmap(bitmap);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        ContactImageLoader.LetterAvatar.setLetterAvatar(fallbackText,imageRef.get());
    }
}
