package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Reads the money server's replies: unmasks a packet (the random key in front, as
 * MobileMoneyPacketBuilder.xorWithRandomKey writes it), splits its fields (2-byte type, 2-byte
 * length, value), stores them in MoneyDataStore and names the broadcast the screen acts on.
 * A reply has the request's first byte and its second byte plus one (the countries request is
 * answered 0x010F with countries, 0x0111 with a country's amounts); field 1154 is the
 * status ("0" done, else the reason), 1153 the nonce, 1165 one list entry, 773 the transfer id and
 * 1155 the server's text.
 */
public final class MoneyRequestHelper {
    static final int FIELD_NONCE = 1153, FIELD_STATUS = 1154, FIELD_TEXT = 1155, FIELD_ENTRY = 1165, FIELD_TRANSACTION = 773;

    /** Reads one masked packet and returns it unmasked, or null at the end of the stream. */
    final byte[] readPacket(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        int b0 = in.read();
        if (b0 < 0) {
            return null;
        }
        int keyLength = (b0 & 255) | (in.readUnsignedByte() << 8);
        if (keyLength < 2) {
            throw new IOException("bad key length " + keyLength);
        }
        byte[] key = new byte[keyLength];
        key[0] = (byte) b0;
        key[1] = (byte) (keyLength >> 8);
        in.readFully(key, 2, keyLength - 2);
        byte[] header = new byte[4];
        in.readFully(header);
        unmask(header, key, 0);
        int length = (header[2] & 255) << 8 | (header[3] & 255);
        if (length < 4) {
            throw new IOException("bad packet length " + length);
        }
        byte[] packet = new byte[length];
        System.arraycopy(header, 0, packet, 0, 4);
        in.readFully(packet, 4, length - 4);
        unmask(packet, key, 4);
        return packet;
    }

    private static void unmask(byte[] data, byte[] key, int from) {
        for (int i = from; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i % key.length]);
        }
    }

    /**
     * Stores what the reply holds and returns the broadcast for the screen, or null when the reply
     * needs no screen update (a nonce, after which the login is sent on connection).
     */
    final Intent handleReply(byte[] packet, MoneyDataStore data, Socket connection) {
        int type = (packet[0] & 255) << 8 | (packet[1] & 255);
        String status = "0";
        String text = "";
        java.util.ArrayList<String> entries = new java.util.ArrayList<>();
        for (int i = 4; i + 4 <= packet.length; ) {
            int field = (packet[i] & 255) << 8 | (packet[i + 1] & 255);
            int length = (packet[i + 2] & 255) << 8 | (packet[i + 3] & 255);
            String value = new String(packet, i + 4, Math.min(length, packet.length - i - 4), StandardCharsets.UTF_8);
            i += 4 + length;
            if (field == FIELD_NONCE) {
                data.nonce = value;
            } else if (field == FIELD_STATUS) {
                status = value;
            } else if (field == FIELD_TEXT) {
                text = value;
            } else if (field == FIELD_ENTRY) {
                entries.add(value);
            } else if (field == FIELD_TRANSACTION) {
                data.transactionId = value;
            }
        }
        Intent intent;
        switch (type) {
            case 0x0483: // nonce for the login
                MoneyRequestSender.sendLogin(connection, MoneySession.userName, MoneySession.password, data.nonce);
                return null;
            case 0x0485: // logged in, with the report
            case 0x010B: // report
                intent = new Intent("login_success_action");
                if ("0".equals(status)) {
                    data.report.clear();
                    for (String entry : entries) {
                        data.report.add(MoneyListItem.parse(entry));
                    }
                }
                break;
            case 0x010F: // countries
                intent = new Intent("counrty_list_action");
                if ("0".equals(status)) {
                    data.countries.clear();
                    data.countries.addAll(entries);
                }
                break;
            case 0x0111: // amounts of the chosen country
                intent = new Intent("amount_action");
                if ("0".equals(status)) {
                    data.amounts.clear();
                    data.amounts.addAll(entries);
                }
                break;
            case 0x0487: // quote of the transfer
            case 0x0489: // transfer done
                intent = new Intent("money_transfer_action");
                intent.putExtra("confirmed", type == 0x0489);
                data.message = text;
                break;
            default:
                return null;
        }
        if (!"0".equals(status)) {
            intent.putExtra("error", text.length() > 0 ? text : status);
        }
        return intent;
    }
}
