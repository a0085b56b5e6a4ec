/*
 * Handles the nonce reply of a profile upload and starts the upload itself. It parses the body
 * with FileUploader.parseServerResponse; on an accepted status it stores the nonce and an MD5 hash
 * in the shared ProfileInfo and queues a FileUploadRequest to the same URL, with
 * UploadResponseListener and UploadErrorListener attached. Any other reply ends the upload by
 * calling the labels callback with false.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.util.FileLogger;

final class UploadNonceResponseListener implements Response.Listener {
    final FileUploader uploader;
    final Context context;
    final String url;

    UploadNonceResponseListener(FileUploader uploader, Context context, String url) {
        this.uploader = uploader;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void onResponse(Object response) {
        NetworkResponse resultResponse = (NetworkResponse) response;
        String strResponse = new String(resultResponse.data);
        FileLogger.warn("FileUploadViaVolley", "NetworkResponse: " + strResponse);
        String[] responseParts = FileUploader.parseServerResponse(strResponse.trim());
        // UploadStatus is an inner class of FileUploader, so it is created through the uploader
        // instance.
        FileUploader.UploadStatus status = this.uploader.new UploadStatus();
        if (responseParts != null) {
            // One value is the status alone, two are status then nonce; other counts keep -1 and
            // fall through to failure.
            if (responseParts.length == 1) {
                status.statusCode = Integer.parseInt(responseParts[0]);
                status.nonce = null;
            } else if (responseParts.length == 2) {
                status.statusCode = Integer.parseInt(responseParts[0]);
                status.nonce = responseParts[1];
            }

            FileLogger.warn("FileUploadViaVolley", "Status: " + status.statusCode + " nonce: " + status.nonce);
            if (status.statusCode == 106 || status.statusCode == 110) {
                // The nonce goes into params.mobile and the MD5 of nonce, session user and session
                // password into params.lastName, both before the request is queued.
                this.uploader.params.mobile = status.nonce;
                this.uploader.params.lastName = FileUploader.computeMd5(status.nonce, UserSession.getUsername(), UserSession.getPassword());
                // With the nonce in hand, send the file itself
                VolleyQueueManager.getInstance(this.context.getApplicationContext()).addToQueue(new FileUploadRequest(this.uploader, url, new UploadResponseListener(uploader), new UploadErrorListener(uploader)));
                return;
            }
        }

        FileLogger.warn("FileUploadViaVolley", "Upload Finished: " + uploader.params.phone + " " + uploader.params.email);
        uploader.params.labels.onUploadFinished(uploader.params.phone, uploader.params.email, "", uploader.params.designation, uploader.params.department, uploader.params.section, false, Integer.valueOf(uploader.params.code),
                uploader.params.profileId, uploader.params.settings);
    }
}
