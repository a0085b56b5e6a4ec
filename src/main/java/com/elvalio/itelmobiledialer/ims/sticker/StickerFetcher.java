/*
 * Keeps one Volley request queue for the process and uses it to fetch a category's sticker list.
 * Each fetchStickers call creates a fresh list and gives it to both a success listener and an
 * error listener; whichever Volley calls fills the list and reports through the callback.
 */
package com.elvalio.itelmobiledialer.ims.sticker;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvalio.itelmobiledialer.util.DebugLogger;

import java.util.ArrayList;

public final class StickerFetcher {
    private static StickerFetcher instance = null;
    static final DebugLogger log = new DebugLogger("Stickroid");
    private RequestQueue requestQueue;

    /**
     * The first call's context builds the queue, and later calls ignore their context argument.
     */
    public static StickerFetcher getInstance(Context context) {
        if (instance == null)
            instance = new StickerFetcher(context);
        return instance;
    }

    private StickerFetcher(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public final void fetchStickers(String category, OnStickersLoadedListener callback) {
        final ArrayList<Sticker> stickers = new ArrayList<>();
        String requestUrl = StickerManager.getStickersUrl(category);

        log.debug(requestUrl);

        StringRequest request = new StringRequest(requestUrl, new StickerResponseListener(this, stickers, callback), new StickerErrorListener(this, stickers, callback));
        requestQueue.add(request);
    }
}
