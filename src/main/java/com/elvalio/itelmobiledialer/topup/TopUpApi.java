package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The top-up API connection (StunInfo.mobileTopUpServerIP:mobileTopUpServerPort), a line protocol:
 * on connect the server sends "PREFIX p", then "MODULE id name" each followed by its
 * "SERVICE id name" lines, then "END"; each TOPUP request is answered "RESULT code text" (code 0
 * when done), which is handed to the screen.
 */
public final class TopUpApi {
    public static ProgressDialog progressDialog;
    public static String clientId = "";
    public static String clientKey = "";

    /** The products (modules) and, in the same order, the operators (services) of each. */
    public static final class Catalog {
        public final List<TopUpModule> modules = new ArrayList<>();
        public final List<List<TopUpModule>> serviceLists = new ArrayList<>();
    }

    /** The server's settings: prefix goes in front of the client id and key in a request's digest. */
    public static final class Config {
        public String prefix = "";
    }

    public final Catalog catalog = new Catalog();
    public final Config config = new Config();
    private final TopUpActivity activity;
    private Socket socket;
    private Socket connecting;

    TopUpApi(TopUpActivity activity) {
        this.activity = activity;
        clientId = UserSession.getUsername();
        clientKey = UserSession.getPassword();
    }

    public final synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public final synchronized Socket getSocket() {
        return socket;
    }

    /** Connects and reads the catalog (off the UI thread); results are read on from then on. */
    public final void connect() {
        StunInfo info = SipProvider.getStunInfo();
        if (info == null || info.mobileTopUpServerIP == 0 || info.mobileTopUpServerPort <= 0) {
            Log.e("TopUp", "no top-up server configured");
            return;
        }
        int ip = info.mobileTopUpServerIP;
        String host = ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
        Socket candidate = new Socket();
        synchronized (this) {
            connecting = candidate;
        }
        try {
            candidate.connect(new InetSocketAddress(host, info.mobileTopUpServerPort), 15000);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(candidate.getInputStream(), StandardCharsets.UTF_8));
            catalog.modules.clear();
            catalog.serviceLists.clear();
            String line;
            while ((line = reader.readLine()) != null && !line.equals("END")) {
                String[] parts = line.split(" ", 3);
                if (parts[0].equals("PREFIX")) {
                    config.prefix = parts.length > 1 ? parts[1] : "";
                } else if (parts.length == 3 && parts[0].equals("MODULE")) {
                    catalog.modules.add(new TopUpModule(Integer.parseInt(parts[1]), parts[2]));
                    catalog.serviceLists.add(new ArrayList<TopUpModule>());
                } else if (parts.length == 3 && parts[0].equals("SERVICE") && !catalog.serviceLists.isEmpty()) {
                    catalog.serviceLists.get(catalog.serviceLists.size() - 1).add(new TopUpModule(Integer.parseInt(parts[1]), parts[2]));
                }
            }
            if (line == null) {
                throw new IOException("catalog not complete");
            }
            synchronized (this) {
                if (connecting != candidate) {
                    throw new IOException("closed while connecting");
                }
                connecting = null;
                socket = candidate;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readResults(reader);
                }
            }, "TopUpReader").start();
        } catch (IOException | NumberFormatException e) {
            Log.e("TopUp", "connect failed", e);
            synchronized (this) {
                if (connecting == candidate) {
                    connecting = null;
                }
            }
            try {
                candidate.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void readResults(BufferedReader reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("RESULT ")) {
                    String[] parts = line.split(" ", 3);
                    final boolean done = parts[1].equals("0");
                    final String text = parts.length > 2 ? parts[2] : "";
                    activity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showResult(done, text);
                        }
                    });
                }
            }
        } catch (IOException e) {
            Log.e("TopUp", "read ended", e);
        }
        close();
    }

    public final synchronized void close() {
        if (connecting != null) {
            try {
                connecting.close();
            } catch (IOException ignored) {
            }
            connecting = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
