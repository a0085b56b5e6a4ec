/*
 * POST request for the second step of a download: after the nonce step, it sends the user, the
 * nonce-derived password, the nonce and the wanted file name, with requestType set to download.
 */
package com.elvalio.itelmobiledialer.profile;

import com.android.volley.Response;
import com.elvalio.itelmobiledialer.util.FileLogger;

import java.util.HashMap;
import java.util.Map;

final class DownloadRequest extends ByteArrayPostRequest {
    final FileDownloader downloader;

    DownloadRequest(FileDownloader downloader, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.downloader = downloader;
    }

    @Override
    protected final Map<String, String> getParams() {
        // The values are read from the shared TransferParams when this method is called, not at
        // construction, so the nonce and hash that NonceResponseListener stores before queuing are
        // the ones sent.
        Map<String, String> params = new HashMap<>();
        params.put("user", this.downloader.params.user);
        params.put("password", this.downloader.params.password);
        params.put("nonce", this.downloader.params.nonce);
        params.put("requestType", "download");
        params.put("filename", this.downloader.params.fileName);
        FileLogger.warn("FileDownloadViaVolley", "FIle download adding params: " + this.downloader.params.user + " " + this.downloader.params.nonce + " " + this.downloader.params.fileName);
        return params;
    }
}
