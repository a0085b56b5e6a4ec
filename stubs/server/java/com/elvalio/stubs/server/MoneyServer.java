package com.elvalio.stubs.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Stands in for the operator's money transfer server (a local replacement, not the operator's
 * product): one TCP port of 127.0.0.1 speaking the packets of the app's mobilemoney/* code. Every
 * packet both ways is masked as MobileMoneyPacketBuilder.xorWithRandomKey writes it; inside, a
 * 2-byte type, the 2-byte length of the whole packet and fields of a 2-byte type, a 2-byte length
 * and a UTF-8 value. A login (0x0484) is checked against the switch's password of the user (digest
 * of nonce + user + password, the nonce being the one handed out by 0x0483); then the countries
 * and amounts of the offer table, quotes (0x0487) and confirmed transfers (0x0489), which are kept
 * per user for the report (0x0485, 0x010B). Money moves nowhere: a confirmed transfer is recorded.
 */
final class MoneyServer extends LoopbackServer {
    private static final int NONCE = 1153, STATUS = 1154, TEXT = 1155, ENTRY = 1165, TRANSACTION = 773;
    private static final int USER = 769, DIGEST = 770, COUNTRY = 799, AMOUNT = 1100, NUMBER = 611, NAME = 774;

    /** A quoted or confirmed transfer. */
    private static final class Transfer {
        String user, country, amount, number, name, date, status;
    }

    private final Function<String, String> passwordOf;
    private final SecureRandom random = new SecureRandom();
    /** Amounts offered per country, in the order the screen lists them. */
    private final Map<String, List<String>> offers = new LinkedHashMap<String, List<String>>();
    private final Map<String, Transfer> transfers = new HashMap<String, Transfer>();
    private final List<Transfer> done = new ArrayList<Transfer>();
    private int nextTransaction = 1000;

    /** Listens on a free loopback port; passwordOf gives the switch's password of a user, or null. */
    MoneyServer(Function<String, String> passwordOf) throws IOException {
        this.passwordOf = passwordOf;
        listen("Money");
    }

    /** Sets the amounts a transfer to country may have. */
    synchronized void offer(String country, String... amounts) {
        List<String> list = new ArrayList<String>();
        for (String a : amounts) {
            list.add(a);
        }
        offers.put(country, list);
    }

    /** One connection: its nonce and, after a good login, its user. */
    @Override
    void serve(Socket socket) {
        String nonce = null;
        String user = null;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] packet;
            while ((packet = read(in)) != null) {
                int type = (packet[0] & 0xFF) << 8 | (packet[1] & 0xFF);
                Map<Integer, List<String>> f = fields(packet);
                String name = first(f, USER);
                boolean signed = nonce != null && nonce.equals(first(f, NONCE)) && digestOk(name, nonce, first(f, DIGEST));
                byte[] reply;
                if (type == 0x0482 && first(f, DIGEST) == null) {
                    nonce = token(16);
                    reply = new Tlv.Builder(0x0483).add(NONCE, nonce).bytes();
                } else if (type == 0x0484) {
                    user = signed ? name : null;
                    reply = signed ? report(0x0485, user) : refusal(0x0485, "Login failed");
                } else if (type == 0x010A) {
                    reply = user != null && user.equals(name) ? report(0x010B, user) : refusal(0x010B, "Not logged in");
                } else if (type == 0x010E) {
                    reply = signed ? offer(f.get(ENTRY)) : refusal(f.containsKey(ENTRY) ? 0x0111 : 0x010F, "Not logged in");
                } else if (type == 0x0486) {
                    reply = signed ? quote(name, f) : refusal(0x0487, "Not logged in");
                } else if (type == 0x0488) {
                    reply = signed ? confirm(name, first(f, TRANSACTION)) : refusal(0x0489, "Not logged in");
                } else {
                    SwitchServer.log("money: unanswered packet type " + type);
                    continue;
                }
                out.write(mask(reply));
                out.flush();
            }
        } catch (IOException e) {
            SwitchServer.log("money connection ended: " + e);
        }
    }

    private boolean digestOk(String user, String nonce, String digest) {
        String password = user == null ? null : passwordOf.apply(user);
        return password != null && digest != null && SwitchServer.digest(nonce + user + password).equals(digest);
    }

    /** Past transfers of the user, "date|recipient|amount|status". */
    private synchronized byte[] report(int type, String user) {
        Tlv.Builder p = new Tlv.Builder(type).add(STATUS, "0");
        for (Transfer t : done) {
            if (t.user.equals(user)) {
                p.add(ENTRY, t.date + "|" + t.name + " " + t.number + "|" + t.amount + "|" + t.status);
            }
        }
        return p.bytes();
    }

    /** No country: the countries (0x010F); one country: its amounts (0x0111). */
    private synchronized byte[] offer(List<String> asked) {
        if (asked == null || asked.isEmpty()) {
            Tlv.Builder p = new Tlv.Builder(0x010F).add(STATUS, "0");
            for (String country : offers.keySet()) {
                p.add(ENTRY, country);
            }
            return p.bytes();
        }
        List<String> amounts = offers.get(asked.get(0));
        if (amounts == null) {
            return refusal(0x0111, "No transfers to " + asked.get(0));
        }
        Tlv.Builder p = new Tlv.Builder(0x0111).add(STATUS, "0");
        for (String amount : amounts) {
            p.add(ENTRY, amount);
        }
        return p.bytes();
    }

    /** A transfer to an offered country and amount, with a recipient number, is quoted. */
    private synchronized byte[] quote(String user, Map<Integer, List<String>> f) {
        Transfer t = new Transfer();
        t.user = user;
        t.country = orEmpty(first(f, COUNTRY));
        t.amount = orEmpty(first(f, AMOUNT));
        t.number = orEmpty(first(f, NUMBER)).trim();
        t.name = orEmpty(first(f, NAME)).trim();
        List<String> amounts = offers.get(t.country);
        if (amounts == null) {
            return refusal(0x0487, "No transfers to " + t.country);
        }
        if (!amounts.contains(t.amount)) {
            return refusal(0x0487, "Amount " + t.amount + " not offered for " + t.country);
        }
        if (!t.number.matches("\\+?[0-9]{6,15}")) {
            return refusal(0x0487, "Invalid recipient number");
        }
        String id = String.valueOf(++nextTransaction);
        transfers.put(id, t);
        return new Tlv.Builder(0x0487).add(STATUS, "0").add(TRANSACTION, id)
                .add(TEXT, "Send " + t.amount + " to " + t.name + " (" + t.number + "), " + t.country + "?").bytes();
    }

    /** The quoted transfer of this user is carried out once. */
    private synchronized byte[] confirm(String user, String id) {
        Transfer t = id == null ? null : transfers.get(id);
        if (t == null || !t.user.equals(user)) {
            return refusal(0x0489, "Unknown transfer");
        }
        transfers.remove(id);
        t.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        t.status = "done";
        done.add(t);
        SwitchServer.log("money transfer " + id + ": " + user + " sent " + t.amount + " to " + t.number + " in " + t.country);
        return new Tlv.Builder(0x0489).add(STATUS, "0").add(TRANSACTION, id)
                .add(TEXT, "Transfer " + id + " done: " + t.amount + " to " + t.name + " (" + t.number + ")").bytes();
    }

    private static byte[] refusal(int type, String reason) {
        return new Tlv.Builder(type).add(STATUS, "1").add(TEXT, reason).bytes();
    }

    /** Reads one masked packet, as MoneyRequestHelper.readPacket does on the app's side. */
    private static byte[] read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        int b0 = in.read();
        if (b0 < 0) {
            return null;
        }
        int keyLength = (b0 & 0xFF) | (in.readUnsignedByte() << 8);
        if (keyLength < 2) {
            throw new IOException("bad key length " + keyLength);
        }
        byte[] key = new byte[keyLength];
        key[0] = (byte) b0;
        key[1] = (byte) (keyLength >> 8);
        in.readFully(key, 2, keyLength - 2);
        byte[] header = new byte[4];
        in.readFully(header);
        for (int i = 0; i < 4; i++) {
            header[i] ^= key[i % keyLength];
        }
        int length = (header[2] & 0xFF) << 8 | (header[3] & 0xFF);
        if (length < 4) {
            throw new IOException("bad packet length " + length);
        }
        byte[] packet = new byte[length];
        System.arraycopy(header, 0, packet, 0, 4);
        in.readFully(packet, 4, length - 4);
        for (int i = 4; i < length; i++) {
            packet[i] ^= key[i % keyLength];
        }
        return packet;
    }

    /** A random key (its length, little-endian, in its first two bytes) in front, data XORed with it. */
    private byte[] mask(byte[] data) {
        int keyLength = 10 + random.nextInt(15);
        byte[] key = new byte[keyLength];
        random.nextBytes(key);
        key[0] = (byte) keyLength;
        key[1] = (byte) (keyLength >> 8);
        byte[] out = new byte[keyLength + data.length];
        System.arraycopy(key, 0, out, 0, keyLength);
        for (int i = 0; i < data.length; i++) {
            out[keyLength + i] = (byte) (data[i] ^ key[i % keyLength]);
        }
        return out;
    }

    private static Map<Integer, List<String>> fields(byte[] packet) {
        Map<Integer, List<String>> f = new HashMap<Integer, List<String>>();
        for (int i = 4; i + 4 <= packet.length; ) {
            int type = (packet[i] & 0xFF) << 8 | (packet[i + 1] & 0xFF);
            int length = (packet[i + 2] & 0xFF) << 8 | (packet[i + 3] & 0xFF);
            int n = Math.min(length, packet.length - i - 4);
            f.computeIfAbsent(type, k -> new ArrayList<String>()).add(new String(packet, i + 4, n, StandardCharsets.UTF_8));
            i += 4 + length;
        }
        return f;
    }

    private static String first(Map<Integer, List<String>> f, int type) {
        List<String> values = f.get(type);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private String token(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append((char) ('a' + random.nextInt(26)));
        }
        return sb.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
