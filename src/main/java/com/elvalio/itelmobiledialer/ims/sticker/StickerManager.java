package com.elvalio.itelmobiledialer.ims.sticker;

import android.content.Context;

import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.pbxdialer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Settings of the sticker service: the server's base URL (string sticker_server_url), the app id
 * sent with each request and the greeting whose stickers are shown first. The application
 * configures it once and calls start().
 */
public final class StickerManager {
    private static StickerManager instance;
    /** The sticker service's base URL: sticker_server_url unless a setting points it elsewhere. */
    public static String baseUrl = "";
    private String appId = "";
    private String greeting = "";
    boolean cachingEnabled;
    boolean loggingEnabled;

    private StickerManager() {
    }

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    public StickerManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public StickerManager enableCaching() {
        cachingEnabled = true;
        return this;
    }

    public StickerManager enableLogging() {
        loggingEnabled = true;
        return this;
    }

    public StickerManager setGreeting(String greeting) {
        this.greeting = greeting;
        return this;
    }

    /** Reads the server address from the app's resources. */
    public void start() {
        Context context = AppContextHolder.getInstance().getContext();
        baseUrl = context.getString(R.string.sticker_server_url);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** URL of the greeting's stickers. */
    public static String getStickersUrl() {
        return getStickersUrl(getInstance().greeting);
    }

    /** URL of the stickers for a search term; a URL of this server is returned as it is. */
    public static String getStickersUrl(String term) {
        if (baseUrl.length() > 0 && term.startsWith(baseUrl)) {
            return term;
        }
        try {
            return baseUrl + "stickers?app_id=" + URLEncoder.encode(getInstance().appId, "UTF-8")
                    + "&q=" + URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
