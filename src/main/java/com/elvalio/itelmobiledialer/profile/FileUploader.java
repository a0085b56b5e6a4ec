/*
 * Holds the ProfileInfo for one profile upload and the static helpers its Volley listeners share:
 * MD5 hashing of the nonce and credentials, MIME type lookup and parsing of the server's
 * comma-separated replies. UploadStatus carries a parsed status and nonce; as an inner class it
 * needs an uploader instance to be created.
 */
package com.elvalio.itelmobiledialer.profile;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.elvalio.itelmobiledialer.util.FileLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.security.MessageDigest;

public final class FileUploader {
    public ProfileInfo params;

    public FileUploader(ProfileInfo params) {
        this.params = params;
    }

    /**
     * Same scheme as FileDownloader.computeMd5: MD5 over nonce, user and password joined in order
     * as UTF-8, returned as lowercase hex with two digits per byte.
     */
    static String computeMd5(String nonce, String user, String password) {
        String mdstring = nonce + user + password;
        Log.i("FileUploadViaVolley", "Preparing string to be md5");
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
            hexString.append(Integer.toString(256 + (messageDigest[i] & 255), 16).substring(1));
        }

        return hexString.toString();
    }

    /**
     * Takes the extension from the file's URI string and looks it up in the platform MimeTypeMap;
     * returns null for an unknown or absent extension and when either caught exception occurs.
     */
    static String determineMimeType(File file) {
        try {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toURL().toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            return mimeType;
        } catch (MalformedURLException e) {
            Log.e("MimeTypeLookup", "Exception in determineFileMimeType");
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("MimeTypeLookup", "Exception in determineFileMimeType");
        }

        return null;
    }

    static String[] parseServerResponse(String response) {
        Log.i("FileUploadViaVolley", "Trying to parse server response");
        response = response.replaceAll("\\<[^>]*>", "");
        FileLogger.warn("FileUploadViaVolley", response);
        // Unlike the download parser, a reply with no comma is rejected here, so a lone "status=0"
        // gives null rather than one value.
        if (!response.contains(",")) {
            return null;
        } else {
            String[] responseParts = response.split(",");

            int i;
            int i1;
            for (i = 0; i < responseParts.length; ++i) {
                Log.i("FileUploadViaVolley", responseParts[i]);
            }

            String[] statusParts = new String[responseParts.length];

            for (i1 = 0; i1 < responseParts.length; ++i1) {
                String[] keyValue = responseParts[i1].split("=");

                for (int k = 0; k < keyValue.length; ++k) {
                    Log.i("FileUploadViaVolley", keyValue[k]);
                }

                // Each part must split on "=" into exactly two pieces; "a=1,b" or "a=1,b=c=d"
                // makes the whole result null.
                if (keyValue.length != 2) {
                    return null;
                }

                Log.i("FileUploadViaVolley", responseParts[i1].trim());
                statusParts[i1] = keyValue[1];
                Log.i("FileUploadViaVolley", statusParts[i1] + " " + keyValue[1]);
            }

            return statusParts;
        }
    }

    final class UploadStatus {
        /**
         * -1 and null stay when the reply has neither one nor two parts.
         */
        public int statusCode = -1;
        public String nonce = null;
    }
}
