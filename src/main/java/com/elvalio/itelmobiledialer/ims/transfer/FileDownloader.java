/*
 * Fetches a remote file by POSTing a multipart form holding the request type, user, nonce,
 * password hash and file name. The reply is either streamed into a local file or read as a status
 * message. downloadFile drives the exchange. It treats the reply as the file only when the
 * Content-Disposition header mentions the requested name, and then hands the body to
 * writeImageData, which reports percentages to the listener under the given key. Otherwise
 * readResponse collects the text, and parseServerResponse turns its comma-separated key=value
 * pairs into values, the first of which becomes the result if it is numeric. Each call opens and
 * disconnects its own connection, with no shared state.
 */
package com.elvalio.itelmobiledialer.ims.transfer;

import android.util.Log;

import com.elvalio.itelmobiledialer.profile.TransferListeners;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public final class FileDownloader {

    public FileDownloader() {
    }

    /**
     * Returns 0 when the body was written to target, or the server's numeric status when the reply
     * was text. It returns -1 for a non-200 reply, an unparsable or non-numeric text reply, or any
     * exception; exceptions are logged and not rethrown.
     */
    public static int downloadFile(String url, String user, String md5, String nonce, String fileName, File target, TransferListeners.DownloadProgressListener listener, String key) {

        Log.w("Jdoe", "*******Inside download file*******");
        Log.i("Jdoe", "download file HttpURLConnection " + url + " " + user + "  fileName: " + fileName
                + " Nonce: " + nonce);

        int returnCode = -1;
        HttpURLConnection urlConnection = null;

        try {
            URL url1 = new URL(url);
            urlConnection = (HttpURLConnection) url1.openConnection();

            // Allocate Read Time Out Value
            urlConnection.setReadTimeout(15 * 1000);
            // Allocate Connection Time Out Value
            urlConnection.setConnectTimeout(15 * 1000);
            // set HTTP method to POST
            urlConnection.setRequestMethod("POST");
            // This allows us to use the
            // connection for sending and receiving.
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("requestType", new StringBody("download"));
            multipartEntity.addPart("user", new StringBody(user));
            multipartEntity.addPart("nonce", new StringBody(nonce));
            multipartEntity.addPart("password", new StringBody(md5));
            multipartEntity.addPart("filename", new StringBody(fileName));

            // Send Content
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty(
                    multipartEntity.getContentType().getName(),
                    multipartEntity.getContentType().getValue());
            // The whole form has to be written and the stream closed before getResponseCode, which
            // completes the request and waits for the reply.
            OutputStream os = urlConnection.getOutputStream();
            multipartEntity.writeTo(os);
            os.close();

            // Get Response
            int serverResponseCode = urlConnection.getResponseCode();

            Log.e("Jdoe", "HTTP status code " + serverResponseCode);
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                Map<String, List<String>> map = urlConnection.getHeaderFields();
                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    System.out.println("Key : " + entry.getKey() + " ,Value : " + entry.getValue());
                }
                String conLength = urlConnection.getHeaderField("Content-length");
                // Non-digits are stripped before parsing, so "1024 " gives 1024. A missing header
                // gives -1, which writeImageData reports as 0%. A header with no digits makes
                // parseLong throw, which ends in the generic catch with a result of -1.
                long content_length = conLength != null ? Long.parseLong(conLength.replaceAll("\\D", "")) : -1;
                String content = urlConnection.getHeaderField("Content-Disposition");
                Log.i("Jdoe", " total size:" + content_length + "  content: " + content);
                // The match is by substring, so any header text containing the requested name
                // counts as a file reply.
                if (content != null && content.contains(fileName)) {
                    InputStream is = urlConnection.getInputStream();
                    writeImageData(is, target, content_length, key, listener);
                    returnCode = 0;
                } else {
                    String response = readResponse(urlConnection.getInputStream());
                    Log.e("Jdoe", " response: " + response);
                    // Example: "<b>code=5</b>" loses its tags, yields ["5"], and the method
                    // returns 5.
                    String[] vals = parseServerResponse(response.trim());
                    if (vals != null && isNumeric(vals[0])) {
                        returnCode = Integer.parseInt(vals[0]);
                    }
                }
            } else {
                Log.e("Jdoe",
                        "HTTP status code is not http ok!!!. status code : " + serverResponseCode);
                returnCode = -1;
            }

        } catch (ParseException ex) {
            ex.printStackTrace();
        } catch (MalformedURLException ex) {
            Log.e("Jdoe", "MalformedURLException in fileDownloadRequestHttpPost - "
                    + ex.getMessage());
            ex.printStackTrace();
        } catch (SocketTimeoutException ex) {
            Log.e("Jdoe", "SocketTimeoutException in fileDownloadRequestHttpPost - "
                    + ex.getMessage());
            ex.printStackTrace();
        } catch (IOException ex) {
            Log.e("Jdoe", "IOException in fileDownloadRequestHttpPost - "
                    + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.e("Jdoe",
                    "Exception in fileDownloadRequestHttpPost - "
                            + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return returnCode;
    }

    /**
     * Lines are joined without separators, so a multi-line reply reaches the parser as one string.
     */
    private static String readResponse(InputStream is) throws IOException {
        Log.e("Jdoe", "NOT A FILE");
        StringBuilder sbrResponse = new StringBuilder();
        BufferedReader brReader = new BufferedReader(new InputStreamReader(is));
        String sLine = null;
        while ((sLine = brReader.readLine()) != null) {
            sbrResponse.append(sLine);
        }
        return sbrResponse.toString();
    }


    /**
     * Creates or truncates outputfile and copies the stream in chunks of up to 65535 bytes,
     * calling the listener after every chunk. Example: after 30000 of 60000 bytes it reports
     * "50%", and with an unknown length it reports "0%" throughout. If a read or write fails, the
     * file is closed in finally and the exception goes up to downloadFile, leaving the partial
     * file on disk.
     */
    private static void writeImageData(final InputStream in, File outputfile, long totalLength, String key, TransferListeners.DownloadProgressListener listener) throws IOException {
        Log.w("Jdoe", "Write image data");

        FileOutputStream inStream = new FileOutputStream(outputfile);
        try {
            byte buf[] = new byte[65535];
            long datasize = 0;
            int bytesRead = 0;
            while ((bytesRead = in.read(buf)) != -1) {
                inStream.write(buf, 0, bytesRead);
                datasize += bytesRead;
                long percent = totalLength > 0 ? datasize * 100 / totalLength : 0;
                // Holds the value at 100 when the body runs past the advertised length.
                percent = percent > 100 ? 100 : percent;
                listener.onDownloadProgress(key, percent + "%");
            }
        } finally {
            inStream.close();
        }
    }

    // True for an optionally negative string of ASCII digits.
    private static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }

        int sz = str.length();

        if (sz == 0) {
            return false;
        }

        int i = 0;

        // A lone "-" is rejected, while "-12" and "007" pass.
        if (str.charAt(0) == '-') {
            if (sz == 1) {
                return false;
            }
            i = 1;
        }

        for (; i < sz; i++) {
            char c = str.charAt(i);

            // Codes 48 to 57 are ASCII '0' to '9', so '+', '.', a space or any other character
            // fails.
            if (c <= 47 || c >= 58) {
                return false;
            }
        }

        return true;
    }

    /**
     * Removes anything between angle brackets, splits the rest on commas, and keeps the text after
     * "=" in each piece, in order. A piece that does not split into exactly two parts makes the
     * whole result null. This covers "a=b=c", a piece with no "=", "a=" (split drops the trailing
     * empty part) and an empty response. Example: "<p>status=0,name=x.jpg</p>" gives ["0",
     * "x.jpg"], and the values are not trimmed.
     */
    private static String[] parseServerResponse(String response) {
        Log.i("Jdoe", "Trying to parse server response");
        response = response.replaceAll("\\<[^>]*>", "");
        String[] vals = response.split(",");
        for (int i = 0; i < vals.length; i++) {
            Log.e("Jdoe", vals[i]);
        }

        String[] strings = new String[vals.length];

        for (int i = 0; i < vals.length; i++) {
            String[] str = vals[i].split("=");

            for (int j = 0; j < str.length; j++) {
                Log.i("Jdoe", str[j]);
            }

            if (str.length != 2) {
                return null;
            }

            Log.i("Jdoe", vals[i].trim());
            strings[i] = str[1];
            Log.i("Jdoe", strings[i] + " " + str[1]);
        }
        return strings;
    }
}
