/*
 * First request of a profile upload: posts params.firstName as user and params.lastName as
 * password, with requesttype set to getNonce, so the server returns the nonce the upload step
 * needs.
 */
package com.elvalio.itelmobiledialer.profile;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

final class UploadNonceRequest extends MultipartRequest {
    final FileUploader uploader;

    UploadNonceRequest(FileUploader uploader, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.uploader = uploader;
    }

    @Override
    protected final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user", this.uploader.params.firstName);
        params.put("requesttype", "getNonce");
        params.put("password", this.uploader.params.lastName);
        return params;
    }
}
