/*
 * Handles the nonce reply of a download and starts the file request. It parses the body with
 * FileDownloader.parseServerResponse into a status and optional nonce; on an accepted status it
 * stores the nonce and a fresh MD5 of nonce, session user and session password in the shared
 * TransferParams, then queues a DownloadRequest to the same URL. Any other reply ends the download
 * as failed.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.util.FileLogger;

final class NonceResponseListener implements Response.Listener {
    final FileDownloader downloader;
    final Context context;
    final String url;

    NonceResponseListener(FileDownloader downloader, Context context, String url) {
        this.downloader = downloader;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void onResponse(Object response) {
        NetworkResponse resultResponse = (NetworkResponse) response;
        String strResponse = new String(resultResponse.data);
        FileLogger.warn("FileDownloadViaVolley", "NetworkResponse: " + strResponse);
        String[] responseParts = FileDownloader.parseServerResponse(strResponse.trim());
        FileDownloader.ResponseStatus status = new FileDownloader.ResponseStatus();
        if (responseParts != null) {
            // One value is taken as the status alone, two as status then nonce; other counts leave
            // the status at -1. A non-numeric status makes parseInt throw out of this method.
            if (responseParts.length == 1) {
                status.statusCode = Integer.parseInt(responseParts[0]);
                status.nonce = null;
            } else if (responseParts.length == 2) {
                status.statusCode = Integer.parseInt(responseParts[0]);
                status.nonce = responseParts[1];
            }

            FileLogger.warn("FileDownloadViaVolley", "Status: " + status.statusCode + " nonce: " + status.nonce);
            if (status.statusCode == 106 || status.statusCode == 110) {
                // These two writes must come before queuing, since DownloadRequest reads nonce and
                // password from the same params object.
                this.downloader.params.nonce = status.nonce;
                this.downloader.params.password = FileDownloader.computeMd5(status.nonce, UserSession.getUsername(), UserSession.getPassword());
                // With the nonce in hand, request the file itself
                DownloadRequest request = new DownloadRequest(this.downloader, this.url, new DownloadResponseListener(this.downloader), new DownloadErrorListener(this.downloader));
                VolleyQueueManager.getInstance(this.context.getApplicationContext()).addToQueue(request);
                return;
            }
        }
        FileDownloader.finishDownload(this.downloader, false);
    }
}
