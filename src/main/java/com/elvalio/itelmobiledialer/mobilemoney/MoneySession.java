package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connection to the money transfer server (StunInfo.moneyTransferIP:moneyTransferPort): one
 * TCP socket per screen, and a reader thread that hands each reply to MoneyRequestHelper and
 * broadcasts what the screen should show.
 */
public final class MoneySession {
    public static ProgressDialog progressDialog;
    public static String userName = "";
    public static String password = "";
    private static MoneySession instance;

    Context context;
    private Socket connection;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MoneySession() {
    }

    /** The session of the money screen; the credentials are the dialer's. */
    public static synchronized MoneySession getInstance(Context context) {
        if (instance == null) {
            instance = new MoneySession();
        }
        instance.context = context;
        userName = UserSession.getUsername();
        password = UserSession.getPassword();
        return instance;
    }

    public final synchronized boolean isConnected() {
        return connection != null && connection.isConnected() && !connection.isClosed();
    }

    public final synchronized Socket getConnection() {
        return connection;
    }

    /** Connects and starts reading replies; on failure isConnected stays false. */
    public final synchronized void connect() {
        StunInfo info = SipProvider.getStunInfo();
        if (info == null || info.moneyTransferIP == null || info.moneyTransferIP.length == 0 || info.moneyTransferPort <= 0) {
            Log.e("LogMobileMoney", "no money transfer server configured");
            return;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(info.moneyTransferIP.toString(), info.moneyTransferPort), 15000);
        } catch (IOException e) {
            Log.e("LogMobileMoney", "connect failed", e);
            return;
        }
        connection = socket;
        MoneyDataStore data = MoneyTransferActivity.dataStore;
        new Thread(() -> read(socket, data), "MoneySessionReader").start();
    }

    private void read(Socket socket, MoneyDataStore data) {
        MoneyRequestHelper helper = MoneyTransferActivity.requestHelper;
        try {
            byte[] packet;
            while ((packet = helper.readPacket(socket.getInputStream())) != null) {
                Intent intent = helper.handleReply(packet, data, socket);
                if (intent != null) {
                    intent.setPackage(context.getPackageName());
                    mainHandler.post(() -> {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        context.sendBroadcast(intent);
                    });
                }
            }
        } catch (IOException e) {
            Log.e("LogMobileMoney", "read ended", e);
        }
        synchronized (this) {
            if (connection == socket) {
                connection = null;
            }
        }
    }

    /** Closes the socket; the reader thread ends with it. */
    public final synchronized void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connection = null;
        }
    }
}
