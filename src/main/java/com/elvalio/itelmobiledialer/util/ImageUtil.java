package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Loads profile and group pictures from local files into image views. A missing path shows the
 * given placeholder drawable (or, for contacts, the letter avatar of the name); the file's
 * modification time is the cache signature, so a replaced picture is loaded again.
 */
public final class ImageUtil {
    static final DebugLogger logger = new DebugLogger("ImageUtil");

    private ImageUtil() {
    }

    /** Shows the picture at path, or placeholderResId when there is none or it fails to load. */
    public static void displayImage(String path, ImageView view, int placeholderResId) {
        loadImage(view.getContext(), path, view, placeholderResId);
    }

    public static void loadImage(Context context, String path, ImageView view, int placeholderResId) {
        if (path == null || path.trim().length() == 0) {
            view.setImageResource(placeholderResId);
            return;
        }
        WeakReference<ImageView> ref = new WeakReference<>(view);
        Glide.with(context).load(path).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new StringSignature(String.valueOf(new File(path).lastModified())))
                .into(new FallbackResourceTarget(view, ref, placeholderResId));
    }

    /** Shows the picture at path, or the letter avatar of name when there is none or it fails. */
    public static void loadContactImage(String path, ImageView view, String name) {
        if (path == null || path.trim().length() == 0) {
            com.elvalio.itelmobiledialer.wrappres.ContactImageLoader.LetterAvatar.setLetterAvatar(name, view);
            return;
        }
        WeakReference<ImageView> ref = new WeakReference<>(view);
        Glide.with(view.getContext()).load(path).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new StringSignature(String.valueOf(new File(path).lastModified())))
                .into(new StringImageTarget(view, ref, name));
    }
}
