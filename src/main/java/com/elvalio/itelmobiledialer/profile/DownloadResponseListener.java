/*
 * Success handler for the file download request: it checks that the reply is an attachment for the
 * requested file and writes its bytes to the target file. Its paths end in
 * FileDownloader.finishDownload, with true only when the write to disk succeeded.
 */
package com.elvalio.itelmobiledialer.profile;

import com.android.volley.Response;
import com.elvalio.itelmobiledialer.util.FileLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class DownloadResponseListener implements Response.Listener {
    final FileDownloader downloader;

    DownloadResponseListener(FileDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public final void onResponse(Object response) {
        ProfileResponse resultResponse = (ProfileResponse) response;
        FileLogger.warn("FileDownloadViaVolley", "Response in byte array: " + resultResponse.data + " Data: " + new String(resultResponse.data));

        try {
            if (resultResponse == null) {
                FileDownloader.finishDownload(this.downloader, false);
            } else {
                if (!resultResponse.headers.containsKey("Content-Disposition")) {
                    FileDownloader.finishDownload(this.downloader, false);
                    return;
                }

                // The header value is split on "=" and its second piece is taken as the name, with
                // colons turned into dots; for example "attachment; filename=photo:jpg" gives
                // "photo.jpg". A value without "=" throws and lands in the catch below.
                String[] cdResponseParts = resultResponse.headers.get("Content-Disposition").toString().split("=");
                String fileName = cdResponseParts[1].replace(":", ".");
                FileLogger.debug("DEBUG::FILE NAME", fileName);
                long length = resultResponse.data.length;
                // The match is a substring test after trimming, so a name still wrapped in quotes
                // passes for a requested "photo.jpg".
                if (!fileName.trim().contains(this.downloader.params.fileName.trim())) {
                    FileDownloader.finishDownload(this.downloader, false);
                    return;
                }

                // An empty body counts as failure even when the name matched, so no empty file is
                // written.
                if (length != 0L) {
                    ByteArrayInputStream responseData = new ByteArrayInputStream(resultResponse.data);
                    FileDownloader.finishDownload(this.downloader, FileDownloader.writeToFile(responseData, this.downloader.params.targetFile));

                    try {
                        responseData.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                FileDownloader.finishDownload(this.downloader, false);
                return;
            }
        } catch (Exception e) {
            FileLogger.debug("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
            e.printStackTrace();
            FileDownloader.finishDownload(this.downloader, false);
        }

    }
}
