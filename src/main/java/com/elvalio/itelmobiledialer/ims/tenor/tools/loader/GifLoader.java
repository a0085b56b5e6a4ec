package com.elvalio.itelmobiledialer.ims.tenor.tools.loader;

import android.content.Context;

import com.elvalio.itelmobiledialer.ims.tenor.tools.GlideLoader;
import com.elvalio.itelmobiledialer.ims.tenor.tools.params.GlideTaskParams;

/**
 * Loads the GIF of a chat bubble; the work is GlideLoader's.
 */
public final class GifLoader {
    private GifLoader() {
    }

    public static void load(Context context, GlideTaskParams<?> params) {
        GlideLoader.load(context, params);
    }
}
