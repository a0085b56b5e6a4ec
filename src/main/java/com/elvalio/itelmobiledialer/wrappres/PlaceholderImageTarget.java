/*
 * Glide bitmap target used by ContactImageLoader.loadPhoto. A loaded bitmap is set on the view
 * reached through the weak reference, and a failed load shows the no-image phonebook drawable that
 * the constructor stores in placeholderResId.
 */
package com.elvalio.itelmobiledialer.wrappres;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class PlaceholderImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final WeakReference<ImageView> imageRef;
    final int placeholderResId;
    PlaceholderImageTarget(ImageView view,WeakReference<ImageView> imageRef) {
        super(view);
        this.imageRef = imageRef;
        placeholderResId = com.elvalio.pbxdialer.R.drawable.pic_phonebook_no_image;
    }

    @Override
    protected void setResource(Bitmap bitmap) {
        imageRef.get().setImageBitmap(bitmap);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        imageRef.get().setImageResource(placeholderResId);
    }
}
