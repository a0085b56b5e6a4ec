/*
 * Volley error handler for the nonce request that starts a profile upload. It logs a short reason
 * and prints the stack trace, then ends the upload by calling the labels callback with an empty
 * third argument and false, echoing back phone, email, designation, department, section, code,
 * profile id and settings.
 */
package com.elvalio.itelmobiledialer.profile;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.elvalio.itelmobiledialer.util.FileLogger;

final class UploadNonceErrorListener implements Response.ErrorListener {
    final FileUploader uploader;

    UploadNonceErrorListener(FileUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        String errorMessage = "Unknown error";
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            // Classes are compared with equals, so only these exact error types change the logged
            // text.
            if (error.getClass().equals(TimeoutError.class)) {
                errorMessage = "Request timeout";
            } else if (error.getClass().equals(NoConnectionError.class)) {
                errorMessage = "Failed to connect server";
            }
        } else {
            String result = new String(response.data);
        }

        FileLogger.info("FileUploadViaVolley", "Error " + errorMessage);
        error.printStackTrace();

        uploader.params.labels.onUploadFinished(uploader.params.phone, uploader.params.email, "", uploader.params.designation, uploader.params.department, uploader.params.section, false, Integer.valueOf(uploader.params.code),
                uploader.params.profileId, uploader.params.settings);
    }
}
