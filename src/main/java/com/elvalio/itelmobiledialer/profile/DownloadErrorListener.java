/*
 * Volley error handler for the file download request that is queued after a nonce is obtained. It
 * picks a short reason from the error, logs it through FileLogger and prints the stack trace.
 */
package com.elvalio.itelmobiledialer.profile;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.elvalio.itelmobiledialer.util.FileLogger;

final class DownloadErrorListener implements Response.ErrorListener {
    final FileDownloader downloader;

    DownloadErrorListener(FileDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        String errorMessage = "Unknown error";
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            // The class check uses equals, so only exact TimeoutError or NoConnectionError
            // instances get their own text; subclasses and errors carrying a server response stay
            // "Unknown error".
            if (error.getClass().equals(TimeoutError.class)) {
                errorMessage = "Request timeout";
            } else if (error.getClass().equals(NoConnectionError.class)) {
                errorMessage = "Failed to connect server";
            }
        } else {
            String result = new String(response.data);
        }

        FileLogger.info("FileDownloadViaVolley", "Error " + errorMessage);
        error.printStackTrace();
    }
}
