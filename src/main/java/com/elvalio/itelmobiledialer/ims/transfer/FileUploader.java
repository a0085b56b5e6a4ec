/*
 * Sends a local file, or only the addressing fields when no path is given, as a multipart POST and
 * reads back the server's status. uploadFile builds a ProgressMultipartEntity sized by the file's
 * length, so upload progress reaches the listener under msgID. It streams the entity with a fixed
 * length, then parses the comma-separated key=value reply with parseServerResponse. The first
 * value becomes the return code. For two- or three-value replies, a server-side file name is
 * stored in an instance field, which getFileName reads after uploadFile returns.
 */
package com.elvalio.itelmobiledialer.ims.transfer;

import android.os.Build;
import android.util.Log;

import com.elvalio.itelmobiledialer.profile.TransferListeners;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

final public class FileUploader {

    public FileUploader() {
    }

    /**
     * file_path is the server URL and filepath the local file. Returns the server's first value,
     * or -1 for a non-200 status, an unparsable reply, a reply of more than three values, a
     * non-numeric first value, or any exception; each of these is logged and none propagates.
     */
    public int uploadFile(String file_path, String user, String md5, String nonce, String toUser, String toGroup, String filepath, String msgID, TransferListeners.UploadProgressListener listener) {
        Log.e("HTTPFILEUPLOAD", "*******Inside upload file HttpURLConnection *******");
        int returnCode = -1;
        this.listener = listener;
        // On platforms older than Froyo, pooled keep-alive connections are turned off for the
        // whole process through this system property.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(file_path);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(1 * 60 * 1000);
            conn.setReadTimeout(1 * 60 * 1000);

            long filesize = 0;
            if (filepath != null) {
                File file = new File(filepath);
                // Only the file's bytes make up the progress total, but the counted stream also
                // carries the text parts and boundaries, so the percentage reaches the 100 cap a
                // little before the last byte. With no file the total is 0 and progress stays at
                // "0".
                filesize = file.length();
                Log.e(" file length", String.valueOf(filesize));
            }
            ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(listener, msgID, filesize);
            multipartEntity.addPart("requestType", new StringBody("upload"));
            multipartEntity.addPart("user", new StringBody(user));
            multipartEntity.addPart("password", new StringBody(md5));
            multipartEntity.addPart("nonce", new StringBody(nonce));
            multipartEntity.addPart("toUser", new StringBody(toUser));
            multipartEntity.addPart("toGroup", new StringBody(toGroup));

            if (filepath != null) {
                File file = new File(filepath);
                multipartEntity.addPart("newFile", new FileBody(file));
            }

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // Fixed-length mode streams the body without buffering all of it, so the length
            // declared here must equal what writeTo produces.
            conn.setFixedLengthStreamingMode((int) multipartEntity.getContentLength());

            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty(
                    multipartEntity.getContentType().getName(),
                    multipartEntity.getContentType().getValue());
            OutputStream os = conn.getOutputStream();
            multipartEntity.writeTo(os);
            os.close();
            Log.e("HTTPFILEUPLOAD", "uploading done");
            int serverResponseCode = conn.getResponseCode();
            // Get Response
            Log.e("HTTPFILEUPLOAD", "HTTP status code " + serverResponseCode);

            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader brReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String sLine;
                StringBuilder sbrResponse = new StringBuilder();
                while ((sLine = brReader.readLine()) != null) {
                    sbrResponse.append(sLine);
                }
                brReader.close();
                Log.e("HTTPFILEUPLOAD", "Response before parsing " + sbrResponse.toString().trim());

                String[] vals = parseServerResponse(sbrResponse.toString().trim());

                // Example: "code=0,name=abc.jpg" gives return code 0 and fileName "abc.jpg". With
                // three values the name comes from the third and the second is ignored. With four
                // or more, the code stays -1 and fileName is left unchanged.
                if (vals == null) {
                    Log.e("HTTPFILEUPLOAD", ("Response can not be parsed properly"));
                } else if (vals.length == 1) {
                    returnCode = Integer.parseInt(vals[0]);
                } else if (vals.length == 2) {
                    returnCode = Integer.parseInt(vals[0]);
                    fileName = vals[1];
                    Log.d("HTTPFILEUPLOAD", "fileName: " + fileName);
                } else if (vals.length == 3) {
                    returnCode = Integer.parseInt(vals[0]);
                    fileName = vals[2];
                    Log.d("HTTPFILEUPLOAD", "fileName: " + fileName);
                }

                Log.e("HTTPFILEUPLOAD", ("statusCode:" + returnCode));

            } else {
                Log
                        .e(
                                "HTTPFILEUPLOAD",
                                ("HTTP status code is not http ok!!!. status code : " + serverResponseCode));
                returnCode = -1;
            }
        } catch (MalformedURLException ex) {
            Log.e("HTTPFILEUPLOAD", "MalformedURLException in fileUploadRequestHttpPost - " + ex.getMessage());
            ex.printStackTrace();
        } catch (SocketTimeoutException ex) {
            Log.e("HTTPFILEUPLOAD", "SocketTimeoutException in fileUploadRequestHttpPost - " + ex.getMessage());
            ex.printStackTrace();
        } catch (IOException ex) {
            Log.e("HTTPFILEUPLOAD", "IOException in fileUploadRequestHttpPost - " + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.e("HTTPFILEUPLOAD", "Exception in fileUploadRequestHttpPost - " + ex.getMessage());
            ex.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return returnCode;
    }

    /**
     * Holds the name from the most recent reply that carried one, or "" until then; an upload that
     * sets no name leaves the previous one in place.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Tags are removed, each comma-separated piece must be exactly key=value or the result is
     * null, and only the untrimmed values are returned.
     */
    private static String[] parseServerResponse(String response) {
        Log.e("HTTPFILEUPLOAD", "Trying to parse server response");
        response = response.replaceAll("\\<[^>]*>", "");
        String[] vals = response.split(",");
        for (int i = 0; i < vals.length; i++) {
            Log.i("HTTPFILEUPLOAD", vals[i]);
        }

        String[] strings = new String[vals.length];

        for (int i = 0; i < vals.length; i++) {
            String[] str = vals[i].split("=");

            for (int j = 0; j < str.length; j++) {
                Log.i("HTTPFILEUPLOAD", str[j]);
            }

            if (str.length != 2) {
                return null;
            }

            Log.i("HTTPFILEUPLOAD", vals[i].trim());
            strings[i] = str[1];
            Log.i("HTTPFILEUPLOAD", strings[i] + " " + str[1]);
        }
        return strings;
    }

    /**
     * Written by uploadFile for two- and three-value replies and read by getFileName.
     */
    private String fileName = "";
    private TransferListeners.UploadProgressListener listener;
}
