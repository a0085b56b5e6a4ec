package com.elvalio.itelmobiledialer.profile;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley form POST (fields from getParams) whose answer is kept as raw bytes with its headers, for
 * downloads. The listener receives a ProfileResponse.
 */
public class ByteArrayPostRequest extends Request<ProfileResponse> {
    private final Response.Listener listener;

    public ByteArrayPostRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<ProfileResponse> parseNetworkResponse(NetworkResponse response) {
        ProfileResponse result = new ProfileResponse();
        result.data = response.data;
        result.headers = response.headers;
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ProfileResponse response) {
        listener.onResponse(response);
    }
}
