package com.elvalio.itelmobiledialer.ims.tenor;

/**
 * Holds the key the app sends to the GIF search service.
 */
public final class TenorApi {
    private static String apiKey;

    private TenorApi() {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey == null ? "" : apiKey;
    }
}
