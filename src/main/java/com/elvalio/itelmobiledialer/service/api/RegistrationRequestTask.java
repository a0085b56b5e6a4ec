package com.elvalio.itelmobiledialer.service.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * POSTs the user name and password to the country number registration API on a thread of its own
 * and hands the first line of the reply to the response handler.
 */
public class RegistrationRequestTask {
    private final RegistrationResponseHandler handler;

    public RegistrationRequestTask(RegistrationResponseHandler handler) {
        this.handler = handler;
    }

    public void sendRequest(final String url, final String username, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    String form = "user=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        handler.onResponse(in.readLine());
                    }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
