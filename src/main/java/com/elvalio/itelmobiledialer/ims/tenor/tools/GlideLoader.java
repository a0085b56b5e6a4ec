package com.elvalio.itelmobiledialer.ims.tenor.tools;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.ims.tenor.tools.params.GlideTaskParams;

/**
 * Loads an animated GIF from its address into the params' view, keeping the downloaded file on disk.
 */
public final class GlideLoader {
    private GlideLoader() {
    }

    public static void load(Context context, GlideTaskParams<?> params) {
        Glide.with(context).load(params.url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(params.target);
    }
}
