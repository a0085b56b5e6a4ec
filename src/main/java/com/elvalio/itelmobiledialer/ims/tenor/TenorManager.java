package com.elvalio.itelmobiledialer.ims.tenor;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvalio.itelmobiledialer.util.DebugLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches GIFs from the GIF search service: the trending list without a query, else a search.
 * One shared instance holds one request queue until release().
 */
public final class TenorManager {
    /** Address of the search API; "search" and "trending" go under it. */
    public static String baseUrl = "https://api.tenor.com/v1/";
    static final int LIMIT = 30;
    private static final DebugLogger logger = new DebugLogger("TenorGif");
    private static TenorManager instance;
    private RequestQueue requestQueue;

    private TenorManager() {
    }

    public static synchronized TenorManager getInstance() {
        if (instance == null) {
            instance = new TenorManager();
        }
        return instance;
    }

    /** Drops pending requests and the shared instance. */
    public static synchronized void release() {
        if (instance != null && instance.requestQueue != null) {
            instance.requestQueue.cancelAll(instance);
            instance.requestQueue.stop();
        }
        instance = null;
    }

    /** The request address for query: trending when it is null or empty. */
    static String requestUrl(String query) {
        try {
            String key = "key=" + URLEncoder.encode(TenorApi.getApiKey(), "UTF-8") + "&limit=" + LIMIT;
            if (TextUtils.isEmpty(query)) {
                return baseUrl + "trending?" + key;
            }
            return baseUrl + "search?q=" + URLEncoder.encode(query, "UTF-8") + "&" + key;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads the GIFs for query and hands them to callback; a failed request hands nothing. */
    public void fetchGifs(Context context, String query, final GifLoadCallback callback) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        String url = requestUrl(query);
        logger.debug(url);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onGifsLoaded(parse(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logger.error("GIF request failed: " + error);
            }
        });
        request.setTag(this);
        requestQueue.add(request);
    }

    /** The GIFs of a response body; entries that don't parse are left out. */
    static ArrayList<Gif> parse(String response) {
        ArrayList<Gif> gifs = new ArrayList<>();
        try {
            JSONArray results = new JSONObject(response).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                try {
                    gifs.add(new Gif(results.getJSONObject(i)));
                } catch (Exception e) {
                    logger.log(e);
                }
            }
        } catch (Exception e) {
            logger.log(e);
        }
        return gifs;
    }
}
