package com.elvalio.itelmobiledialer.ims.tenor.tools.params;

import android.widget.ImageView;

/**
 * What a GIF load needs: the view to show it in and the picture's address.
 */
public final class GlideTaskParams<T extends ImageView> {
    public final T target;
    public final String url;

    public GlideTaskParams(T target, String url) {
        this.target = target;
        this.url = url;
    }
}
