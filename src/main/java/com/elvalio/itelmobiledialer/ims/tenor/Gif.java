package com.elvalio.itelmobiledialer.ims.tenor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One GIF of a search result: the full GIF's address and size, and the small preview's address.
 */
public final class Gif {
    public String id;
    public String url;
    public String previewUrl;
    public int width;
    public int height;

    /**
     * Reads one entry of "results": media[0].gif gives url and dims [w, h], media[0].tinygif the
     * preview, which falls back to the full GIF when absent.
     */
    Gif(JSONObject result) throws JSONException {
        id = result.optString("id");
        JSONObject media = result.getJSONArray("media").getJSONObject(0);
        JSONObject gif = media.getJSONObject("gif");
        url = gif.getString("url");
        JSONArray dims = gif.optJSONArray("dims");
        if (dims != null && dims.length() == 2) {
            width = dims.getInt(0);
            height = dims.getInt(1);
        }
        JSONObject tiny = media.optJSONObject("tinygif");
        previewUrl = tiny != null ? tiny.optString("url", url) : url;
    }
}
