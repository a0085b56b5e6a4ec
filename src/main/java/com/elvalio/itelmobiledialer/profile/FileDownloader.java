/*
 * Holds the TransferParams of one download plus static helpers shared by its Volley listeners. A
 * download runs NonceRequest, then NonceResponseListener, which parses the reply with
 * parseServerResponse and hashes the nonce with computeMd5, then DownloadRequest and
 * DownloadResponseListener, which saves the bytes with writeToFile. Outcomes reach the caller's
 * callback through finishDownload.
 */
package com.elvalio.itelmobiledialer.profile;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.FileLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileDownloader {
    TransferParams params;

    public FileDownloader(TransferParams params) {
        this.params = params;
    }

    /**
     * MD5 over nonce, user and password joined in that order as UTF-8, returned as 32 lowercase
     * hex characters.
     */
    static String computeMd5(String nonce, String user, String password) {
        String mdstring = nonce + user + password;
        Log.i("FileDownloadViaVolley", "Preparing string to be md5");
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(mdstring.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] messageDigest = digest.digest();
        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < messageDigest.length; ++i) {
            // Adding 256 forces three hex digits and dropping the first leaves two with a leading
            // zero: byte 0x0a gives 266, then "10a", then "0a".
            hexString.append(Integer.toString(256 + (messageDigest[i] & 255), 16).substring(1));
        }

        return hexString.toString();
    }

    /**
     * Copies the stream into the file, overwriting it, in chunks of up to 65535 bytes until read
     * returns -1. Returns false if reading, writing or closing throws; the input stream is left
     * open for the caller.
     */
    public static boolean writeToFile(InputStream is, File downloadedFile) {
        Log.w("FileDownloadViaVolley", "Write File data");
        Log.w("FileDownloadViaVolley", "Downloaded file absolute path: " + downloadedFile.getAbsolutePath());
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(downloadedFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        byte[] buffer = new byte[65535];
        boolean written = true;

        int length;
        try {
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        }

        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        }
        return written;
    }

    /**
     * Removes anything shaped like an HTML tag, splits on commas and keeps the value after "=" of
     * each part; "<p>status=7,nonce=ab12</p>" gives ["7", "ab12"]. If any part lacks "=" or has
     * more than one, as in "nonce=a=b", the result is null.
     */
    static String[] parseServerResponse(String response) {
        Log.i("FileDownloadViaVolley", "Trying to parse server response");
        response = response.replaceAll("\\<[^>]*>", "");
        FileLogger.warn("FileDownloadViaVolley", response);
        String[] responseParts = response.split(",");

        int i;
        int i1;
        for (i = 0; i < responseParts.length; ++i) {
            Log.i("FileDownloadViaVolley", responseParts[i]);
        }

        String[] statusParts = new String[responseParts.length];

        for (i1 = 0; i1 < responseParts.length; ++i1) {
            String[] keyValue = responseParts[i1].split("=");

            for (int k = 0; k < keyValue.length; ++k) {
                Log.i("FileDownloadViaVolley", keyValue[k]);
            }

            if (keyValue.length != 2) {
                return null;
            }

            Log.i("FileDownloadViaVolley", responseParts[i1].trim());
            statusParts[i1] = keyValue[1];
            Log.i("FileDownloadViaVolley", statusParts[i1] + " " + keyValue[1]);
        }

        return statusParts;
    }

    /**
     * Appends "::longMessage" and the code to params.message when longMessage is set, then passes
     * message, outcome and showResult to the callback. The append changes the shared params, so a
     * repeated call adds it again.
     */
    static void finishDownload(FileDownloader downloader, boolean downloadSuccessful) {
        if (downloadSuccessful) {
            if (downloader.params.longMessage) {
                downloader.params.message = downloader.params.message + "::longMessage" + downloader.params.messageCode;
            }

            downloader.params.callback.onDownloadFinished(downloader.params.message, true, downloader.params.showResult);
        } else {
            Log.i("FileDownloadViaVolley", "File download failed");
            if (downloader.params.longMessage) {
                downloader.params.message = downloader.params.message + "::longMessage" + downloader.params.messageCode;
            }

            downloader.params.callback.onDownloadFinished(downloader.params.message, downloadSuccessful, downloader.params.showResult);
        }

    }


    /**
     * Parsed nonce reply; -1 and null remain when the reply has neither one nor two parts.
     */
    static final class ResponseStatus {
        public int statusCode = -1;
        public String nonce = null;
    }
}
