// Stand-in for the LinkedIn Mobile SDK's APIHelper (not served): posts the JSON body to the given
// URL over plain HTTP and reports the outcome on the main thread.
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to the LinkedIn REST API.
 */
public class APIHelper {
    private static APIHelper instance;

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    /** POSTs body as JSON to url; a 2xx answer is a success, anything else an error. */
    public void postRequest(Context context, final String url, final String body, final ApiListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                LIApiError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code < 200 || code >= 300) {
                        error = new LIApiError("HTTP " + code, null);
                    }
                } catch (Exception e) {
                    error = new LIApiError(e.toString(), e);
                }
                final LIApiError result = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onApiSuccess();
                        } else {
                            listener.onApiError(result);
                        }
                    }
                });
            }
        }).start();
    }
}
