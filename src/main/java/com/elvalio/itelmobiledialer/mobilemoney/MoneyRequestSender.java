package com.elvalio.itelmobiledialer.mobilemoney;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes the money server's requests (MobileMoneyPacketBuilder) on the session's socket, each
 * masked with its own random key. Called off the UI thread.
 */
public final class MoneyRequestSender {

    private MoneyRequestSender() {
    }

    /** Asks for a login nonce (a balance request without one); the reply makes MoneySession log in. */
    public static void sendLoginRequest(Socket connection, String userName, String password) {
        send(connection, MobileMoneyPacketBuilder.buildBalancePacket(userName, password, ""));
    }

    /** Logs in with the nonce the server gave. */
    static void sendLogin(Socket connection, String userName, String password, String nonce) {
        send(connection, MobileMoneyPacketBuilder.buildLoginPacket(userName, password, nonce, ""));
    }

    /** Asks for the report of the user's transfers. */
    public static void sendReportRequest(Socket connection, String userName) {
        send(connection, MobileMoneyPacketBuilder.buildRequestPacket(userName));
    }

    /** No values asks for the countries; one country asks for the amounts offered there. */
    static void sendDataRequest(Socket connection, String[] values, MoneyDataStore data) {
        send(connection, MobileMoneyPacketBuilder.buildCountryPacket(values, MoneySession.userName, MoneySession.password, data.nonce));
    }

    /** Asks for a quote of the transfer entered in data. */
    static void sendTransferRequest(Socket connection, MoneyDataStore data) {
        send(connection, MobileMoneyPacketBuilder.buildTransferPacket(MoneySession.userName, MoneySession.password, data.nonce,
                data.country, data.amount, data.recipientNumber, data.recipientName, ""));
    }

    /** Confirms the quoted transfer. */
    static void sendConfirmRequest(Socket connection, MoneyDataStore data) {
        send(connection, MobileMoneyPacketBuilder.buildConfirmPacket(MoneySession.userName, MoneySession.password, data.nonce,
                data.country, data.amount, data.recipientNumber, data.transactionId, data.recipientName, ""));
    }

    private static void send(Socket connection, byte[] packet) {
        if (connection == null) {
            return;
        }
        try {
            OutputStream out = connection.getOutputStream();
            synchronized (connection) {
                out.write(MobileMoneyPacketBuilder.xorWithRandomKey(packet));
                out.flush();
            }
        } catch (IOException e) {
            Log.e("LogMobileMoney", "send failed", e);
        }
    }
}
