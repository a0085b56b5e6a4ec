/*
 * First request of a download: posts the user and password with requesttype set to getNonce, so
 * the server returns the nonce that the hashed second request needs.
 */
package com.elvalio.itelmobiledialer.profile;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

final class NonceRequest extends MultipartRequest {
    final FileDownloader downloader;

    NonceRequest(FileDownloader downloader, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.downloader = downloader;
    }

    @Override
    protected final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user", this.downloader.params.user);
        // The key is all lower case here, unlike requestType in DownloadRequest.
        params.put("requesttype", "getNonce");
        params.put("password", this.downloader.params.password);
        return params;
    }
}
