package com.elvalio.itelmobiledialer.topup;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.HexDigest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Writes one top-up request line on the API socket:
 * "TOPUP msisdn moduleId serviceId clientId digest", the digest being the hex digest of the key
 * text (the server's prefix, the client id and the client key). The answer is read by TopUpApi.
 */
final class TopUpRequest {

    private TopUpRequest() {
    }

    /** Sends off the calling thread, which may be the UI thread. */
    static void send(final Socket socket, final String msisdn, final int moduleId, final int serviceId,
                     final String clientId, final String key) {
        ByteArray digest = new ByteArray();
        HexDigest.appendDigestHex(digest, new ByteArray(key));
        final String line = "TOPUP " + msisdn + " " + moduleId + " " + serviceId + " " + clientId + " " + digest + "\n";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    Log.e("TopUp", "request not sent", e);
                }
            }
        }).start();
    }
}
