package com.elvalio.stubs.server;

import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.HexDigest;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stands in for the operator's switch (a local replacement, not the operator's product). It listens
 * on one UDP port of 127.0.0.1 and answers what the app sends there: the binary signup, directory,
 * verification, history and provisioning packets of service/SignupManager, service/signup,
 * service/imhistory and SipProvider, and the SIP-like text of registration, presence and
 * newMessaging/MessageProcessor. It keeps accounts, contacts and presence, groups and messages in
 * memory, and relays IMs, seen notices, typing and any other request between the registered apps.
 * It also answers the account INFOs (balance, call forwarding, rate), keeps block lists and the
 * label directory of advanced search, relays call media (RtpRelay), carries out call transfers and
 * merges (REFER, Conference) and runs the money transfer
 * (MoneyServer) and top-up (TopUpServer) servers that provisioning names.
 * It sends to loopback only: every reply goes to the address a datagram came from. SMS and e-mail
 * it would send (PINs, verification codes) are printed, kept for {@link #messageFor} and queued for
 * {@link #nextText}.
 */
public final class SwitchServer {

    /** How many subscribers a directory result lists at most. */
    private static final int MAX_RESULTS = 100;
    /** Realm of the registration digest challenge. */
    private static final String REALM = "switch";
    /** History status codes as MessageHistoryFetcher maps them: 0 pending, 1 delivered, 4 seen. */
    private static final int PENDING = 0, DELIVERED = 1, SEEN = 4;

    /** A subscriber of the switch. */
    private static final class Account {
        final String user;
        String password;
        /** The PIN the app sent with its signup request, part of its PIN digest. */
        String signupPin = "";
        /** The PIN sent by SMS, e-mail or voice call, which becomes the password. */
        String token;
        /** Nonce of the binary requests (signup, directory, history, verification). */
        String nonce;
        /** Nonce of the registration challenge. */
        String registerNonce;
        String email = "";
        String name = "";
        String designation = "";
        String officeName = "";
        String status = "offline";
        String statusMessage = "";
        InetSocketAddress address;
        /** When the registration lapses unless renewed (twice its Expires). */
        long expiresAt;
        /** The account's place in the directory: value id by label id (update-profile, label search). */
        final Map<String, String> profile = new HashMap<String, String>();
        /** Balance text (X-Balance), the number calls are forwarded to ("" off), numbers blocked. */
        String balance = "0.00";
        String forwardTo = "";
        final Set<String> blocked = new LinkedHashSet<String>();
        /** End-to-end key material the switch hands out for this user. */
        String publicKey, seed;
        final Set<String> watching = new LinkedHashSet<String>();
        /** Phone or e-mail being verified, and the code sent to it. */
        String verifyTarget;
        String verifyCode;

        Account(String user) {
            this.user = user;
        }
    }

    /** A group chat: its members include the creator. */
    private static final class Group {
        final String id;
        String name;
        String type;
        String creator;
        String publicKey, seed, privateKey;
        final Set<String> members = new LinkedHashSet<String>();

        Group(String id) {
            this.id = id;
        }
    }

    /** A message as history keeps it. */
    private static final class Stored {
        String from, to, groupId, callId, body, part;
        long timestamp;
        int status = PENDING;
        int editCount;
    }

    private final DatagramSocket socket;
    private final Thread receiver;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> phoneByDevice = new HashMap<String, String>();
    private final Map<String, Group> groups = new HashMap<String, Group>();
    private final List<Stored> history = new ArrayList<Stored>();
    private final Map<String, List<String>> offline = new HashMap<String, List<String>>();
    /** Messages with an X-iTelSendTimestamp ahead, by Call-ID, until that time; an edit replaces one. */
    private final Map<String, SipText> scheduled = new HashMap<String, SipText>();
    private final Timer timer = new Timer("SwitchServer-scheduled", true);
    private final Map<String, String> sentMessages = new HashMap<String, String>();
    /** Each text sent to a number ("+" left off) with the phone whose SIM sent it, in order, until a phone takes it. */
    private final Map<String, List<String[]>> texts = new HashMap<String, List<String[]>>();
    /** SMS server message ids (1050) by request id (263), and the ids of SMS cancelled. */
    private final Map<String, String> smsIds = new HashMap<String, String>();
    private final Set<String> smsCancelled = new LinkedHashSet<String>();
    /** The text of each scheduled SMS still held, by message id. */
    private final Map<String, String> smsHeld = new HashMap<String, String>();
    private int notifySequence;
    /** Who sent each request relayed (by Call-ID and CSeq), so that its responses go back to them. */
    private final Map<String, String> requesters = new HashMap<String, String>();
    /** Calls by Call-ID, with their media relays. */
    private final Map<String, Call> calls = new HashMap<String, Call>();
    /** Rate per minute by dialled prefix (longest match); calls to subscribers cost nothing. */
    private final Map<String, String> rates = new HashMap<String, String>();
    /** The directory of label and advanced search: labels in order, their values as a tree. */
    private final List<String[]> labels = new ArrayList<String[]>();
    private final Map<String, DirectoryValue> values = new LinkedHashMap<String, DirectoryValue>();
    private int nextValueId;
    private MoneyServer money;
    private TopUpServer topUp;

    /**
     * A call between two subscribers: caller (end 0) and callee (end 1), audio and video relays, and
     * the last SDP each end sent (a transfer offers the staying end's to the target).
     */
    private static final class Call {
        final String id;
        final String[] ends = new String[2];
        final Map<String, RtpRelay> relays = new HashMap<String, RtpRelay>();
        final SipText[] offers = new SipText[2];

        Call(String id, String caller, String callee) {
            this.id = id;
            ends[0] = caller;
            ends[1] = callee;
        }

        int endOf(String user) {
            return user.equals(ends[0]) ? 0 : user.equals(ends[1]) ? 1 : -1;
        }

        void close() {
            for (RtpRelay r : relays.values()) {
                r.close();
            }
            relays.clear();
        }
    }

    /** A value of a directory label (e.g. an office), under a value of the label before it. */
    private static final class DirectoryValue {
        final String id, text, parentId;
        final int level;

        DirectoryValue(String id, int level, String text, String parentId) {
            this.id = id;
            this.level = level;
            this.text = text;
            this.parentId = parentId;
        }
    }

    private SwitchServer(DatagramSocket socket) {
        this.socket = socket;
        this.receiver = new Thread(this::receive, "SwitchServer-" + socket.getLocalPort());
        this.receiver.setDaemon(true);
    }

    /**
     * Starts a switch on 127.0.0.1 (port 0 takes any free port) with its money transfer and top-up
     * servers on free loopback ports. The directory starts with the labels Office and Designation;
     * the offer tables with a few entries, which {@link #offerTransfer} and {@link #offerTopUp} extend.
     */
    public static SwitchServer start(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        SwitchServer server = new SwitchServer(socket);
        server.money = new MoneyServer(server::passwordOf);
        server.topUp = new TopUpServer(server::passwordOf, server::charge);
        server.addLabel("Office");
        server.addLabel("Designation");
        server.offerTransfer("Bangladesh", "500", "1000", "2000");
        server.offerTransfer("Nepal", "1000", "5000");
        server.offerTopUp(1, "50", 11, "Grameenphone");
        server.offerTopUp(1, "50", 12, "Robi");
        server.offerTopUp(2, "100", 11, "Grameenphone");
        server.receiver.start();
        return server;
    }

    /** The password of a signed-up user, for the money and top-up servers' digests. */
    private synchronized String passwordOf(String user) {
        Account a = accounts.get(user);
        return a == null ? null : a.password;
    }

    /** Takes amount off the user's balance; false, and nothing taken, when it does not cover it. */
    private synchronized boolean charge(String user, BigDecimal amount) {
        Account a = accounts.get(user);
        BigDecimal left = a == null ? null : new BigDecimal(a.balance).subtract(amount);
        if (left == null || left.signum() < 0) {
            return false;
        }
        a.balance = left.setScale(2, RoundingMode.HALF_UP).toPlainString();
        return true;
    }

    /** Adds a label at the end of the directory's hierarchy. */
    public synchronized void addLabel(String name) {
        labels.add(new String[]{String.valueOf(labels.size() + 1), name});
    }

    /** Sets the rate per minute of numbers starting with prefix. */
    public synchronized void setRate(String prefix, String ratePerMinute) {
        rates.put(prefix, ratePerMinute);
    }

    /** A subscriber already signed up with this password (the accounts of a test or console run). */
    public synchronized void addAccount(String user, String password) {
        account(user).password = password;
    }

    /** The user's full name as the operator's profile page (HttpStub) stores it; the directory shows it. */
    public synchronized void setName(String user, String name) {
        account(user).name = name;
    }

    public synchronized void setBalance(String user, String balance) {
        account(user).balance = balance;
    }

    public void offerTransfer(String country, String... amounts) {
        money.offer(country, amounts);
    }

    public void offerTopUp(int moduleId, String moduleName, int serviceId, String serviceName) {
        topUp.offer(moduleId, moduleName, serviceId, serviceName);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
        timer.cancel();
        money.stop();
        topUp.stop();
        synchronized (this) {
            for (Call c : calls.values()) {
                c.close();
            }
            calls.clear();
        }
        try {
            receiver.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The last SMS or e-mail text the switch sent to a phone number or address, or null. */
    public synchronized String messageFor(String address) {
        return sentMessages.get(address);
    }

    /**
     * The first text the switch sent to a number, written with or without its "+", that no one took
     * yet, and the phone whose SIM sent it (null for the switch's own); null when there is none.
     */
    public synchronized String[] nextText(String number) {
        List<String[]> queued = texts(number);
        return queued.isEmpty() ? null : queued.remove(0);
    }

    /** The texts queued for a number, which a carrier delivers to it written either way. */
    private List<String[]> texts(String number) {
        return texts.computeIfAbsent(number.replaceFirst("^\\+", ""), k -> new ArrayList<String[]>());
    }

    /** An SMS from a phone's SIM to another number: the switch sends it on, as its own texts. */
    public synchronized void receiveSms(String fromPhone, String to, String text) {
        sendMessage(to, text);
        List<String[]> queued = texts(to);
        queued.get(queued.size() - 1)[1] = fromPhone;
    }

    /**
     * An SMS reaching the switch's signup number, as the app's auto-signup sends it
     * ("REVEPBX configuration=<device id hash>"): the device is then known under that phone.
     */
    public synchronized void receiveSms(String fromPhone, String text) {
        int i = text.indexOf("configuration=");
        if (i >= 0) {
            phoneByDevice.put(text.substring(i + "configuration=".length()).trim(), fromPhone);
            log("auto-signup SMS from " + fromPhone);
        }
    }

    /**
     * The phone network, for a console that plays the carrier in another process: "CARRIER phone",
     * a blank line and the text of an SMS that phone sent to the signup number ("CARRIER phone to"
     * for one to another number); with no text, it is answered "CARRIER phone [its sender]" with
     * the next text that the switch sent to that phone (nextText; no text when none is left).
     */
    private void carrier(SipText m, InetSocketAddress from) {
        String[] header = m.raw.substring("CARRIER ".length(), m.raw.indexOf("\r\n")).trim().split(" ");
        String phone = header[0];
        if (header.length > 1) {
            receiveSms(phone, header[1], m.body());
        } else if (!m.body().isEmpty()) {
            receiveSms(phone, m.body());
        } else {
            String[] text = nextText(phone);
            send(from, "CARRIER " + phone + " " + (text == null ? "\r\n\r\n" : orEmpty(text[1]) + "\r\n\r\n" + text[0]));
        }
    }

    public static void main(String[] args) throws Exception {
        SwitchServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("switch listening on 127.0.0.1:" + server.port());
        server.receiver.join();
    }

    private void receive() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            try {
                handle(packet.getData(), packet.getLength(), (InetSocketAddress) packet.getSocketAddress());
            } catch (RuntimeException e) {
                log("bad packet: " + e);
            }
        }
    }

    /** Dispatches by the first byte: text starts with a capital letter, SMS packets with 1. */
    private synchronized void handle(byte[] data, int length, InetSocketAddress from) {
        if (length < 4) {
            return;
        }
        expireRegistrations();
        int first = data[0] & 0xFF;
        if (first >= 'A' && first <= 'Z') {
            handleText(new SipText(data, length), from);
        } else if (first == 0) {
            handleBinary(Tlv.parse(data, length), from);
        } else if (first == 1 && data[1] == 1) {
            sms(data, length, from);
        }
    }

    // ---------------------------------------------------------------- binary packets

    private void handleBinary(Tlv p, InetSocketAddress from) {
        switch (p.type) {
            case 1: signup(p, from); break;
            case 2: pinByVoiceCall(p, from); break;
            case 3: verifyPin(p, from); break;
            case 20: contactList(p, from, 21, null); break;
            case 31: contactList(p, from, 32, p.text(33)); break;
            case 33: search(p, from, 34, null); break;
            case 35: search(p, from, 36, p.text(33)); break;
            case 73: contactByPin(p, from); break;
            case 85: updateProfile(p, from); break;
            case 89: allInfoByPin(p, from); break;
            case 110: keys(p, from); break;
            case 45: verificationRequest(p, from); break;
            case 47: verificationCode(p, from); break;
            case 51: emailSignup(p, from); break;
            case 96: historyNonceOrPart(p, from); break;
            case 98: history(p, from, null); break;
            case 37: block(p, from, 38, true); break;
            case 43: block(p, from, 44, false); break;
            case 39: blockList(p, from); break;
            case 77: case 78: advanceSearch(p, from); break;
            case 81: case 82: labelSearch(p, from); break;
            case 91: searchResult(p, from); break;
            case 200: provisioning(p, from); break;
            case 250: smsTask(p, from, 249); break;
            case 248: smsUpdate(p, from); break;
            case 252: smsStatus(p, from); break;
            default: log("unanswered packet type " + p.type); break;
        }
    }

    /** Type 200: StunInfo fields for an operator code, as lines "FIELD=value". */
    private void provisioning(Tlv p, InetSocketAddress from) {
        String code = p.text(1);
        Tlv.Builder reply = new Tlv.Builder(201);
        if (code == null || code.trim().isEmpty()) {
            send(from, reply.addShort(3, 0).bytes());
            return;
        }
        String host = socket.getLocalAddress().getHostAddress();
        String fields = "operatorName=" + code.trim() + "\n"
                + "SWITCH_IP=" + host + "\n" + "switchIPInt=" + host + "\n" + "SWITCH_PORT=" + port() + "\n"
                + "AUTOSIGNUP_IP=" + host + "\n" + "AUTOSIGNUP_PORT=" + port() + "\n"
                + "smsServerIP=" + host + "\n" + "smsServerPort=" + port() + "\n"
                + "moneyTransferIP=" + host + "\n" + "moneyTransferPort=" + money.port() + "\n"
                + "mobileTopUpServerIP=" + host + "\n" + "mobileTopUpServerPort=" + topUp.port() + "\n"
                + "VOIP=1\nIM=1\nSMS=1\nVIDEO=1\nFILE_TRANSFER=1\nCALLTHROUGH=0\ne2eSupport=1\n"
                + "IVR_EXTENSION=500\nVOICE_MAIL_EXTENSION=501\nSUPPORT_EXTENSION=502\n";
        send(from, reply.addShort(3, 1).add(1, fields).bytes());
    }

    /**
     * Type 1: signup by phone (attribute 1), answered with a nonce while the PIN goes out by SMS; or
     * auto-signup without a phone, known by the device id (attribute 9) from its SMS, answered with
     * the phone and a new password XOR-coded as SignupManager.encryptPasswordAndStore decodes it.
     */
    private void signup(Tlv p, InetSocketAddress from) {
        String phone = p.text(1);
        String device = p.text(9);
        if (phone == null || phone.isEmpty()) {
            phone = device == null ? null : phoneByDevice.get(device);
            if (phone == null) {
                send(from, new Tlv.Builder(28).bytes());
                return;
            }
            Account account = account(phone);
            account.password = digits(6);
            String nonce = randomText(phone.length());
            account.nonce = nonce;
            byte[] coded = account.password.getBytes(StandardCharsets.UTF_8);
            byte[] n = nonce.getBytes(StandardCharsets.UTF_8);
            byte[] ph = phone.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < coded.length; i++) {
                coded[i] = (byte) (coded[i] ^ n[i % n.length] ^ ph[i % ph.length]);
            }
            send(from, new Tlv.Builder(5).add(1, phone).add(5, nonce).add(8, coded).addShort(3, 1).bytes());
            log("auto-signup of " + phone);
            return;
        }
        Account account = account(phone);
        account.signupPin = orEmpty(p.text(4));
        account.token = digits(6);
        account.nonce = randomText(phone.length());
        sendMessage(phone, "Your PIN: " + account.token);
        send(from, new Tlv.Builder(5).add(5, account.nonce).add(1, phone).bytes());
    }

    /** Type 51: signup by e-mail; the PIN goes to the address (attribute 38). */
    private void emailSignup(Tlv p, InetSocketAddress from) {
        String user = p.text(1);
        if (user == null || user.isEmpty()) {
            return;
        }
        Account account = account(user);
        account.email = orEmpty(p.text(38));
        account.signupPin = orEmpty(p.text(4));
        account.token = digits(6);
        account.nonce = randomText(user.length());
        sendMessage(account.email, "Your PIN: " + account.token);
        send(from, new Tlv.Builder(5).add(5, account.nonce).add(1, user).bytes());
    }

    /** Type 2: the PIN read out by a voice call; the switch records it as sent, but queues no text for the phone. */
    private void pinByVoiceCall(Tlv p, InetSocketAddress from) {
        Account account = accounts.get(orEmpty(p.text(1)));
        if (account == null || account.token == null) {
            return;
        }
        sentMessages.put(account.user, "Voice call: your PIN is " + account.token);
        log("voice call to " + account.user + ": your PIN is " + account.token);
        send(from, new Tlv.Builder(6).bytes());
    }

    /** Type 3: the PIN digest, nonce + signup PIN + PIN; a match makes the PIN the password. */
    private void verifyPin(Tlv p, InetSocketAddress from) {
        Account account = accounts.get(orEmpty(p.text(1)));
        Tlv.Builder reply = new Tlv.Builder(4);
        if (account == null || account.token == null || account.nonce == null
                || !account.nonce.equals(p.text(5))
                || !digest(account.nonce + account.signupPin + account.token).equals(orEmpty(p.text(6)))) {
            send(from, reply.addShort(3, 0).add(25, "Wrong PIN").bytes());
            return;
        }
        account.password = account.token;
        account.token = null;
        send(from, reply.addShort(3, 1).add(1, account.user).bytes());
        log("signup of " + account.user);
    }

    /**
     * Types 45 and 47 (service/signup/VerificationManager): a status request is answered with a nonce;
     * with nonce and digest (nonce + user + password) a code goes to the phone (0x27) or e-mail
     * (0x26) and status 1 comes back.
     */
    private void verificationRequest(Tlv p, InetSocketAddress from) {
        Account account = accounts.get(orEmpty(p.text(1)));
        if (account == null) {
            return;
        }
        if (p.text(5) == null) {
            account.nonce = randomText(16);
            send(from, new Tlv.Builder(46).add(5, account.nonce).bytes());
            return;
        }
        if (!authorised(account, p.text(5), p.text(2))) {
            send(from, new Tlv.Builder(46).addShort(3, 0).bytes());
            return;
        }
        account.verifyTarget = p.text(0x27) != null ? p.text(0x27) : p.text(0x26);
        account.verifyCode = digits(4);
        sendMessage(account.verifyTarget, "Your verification code: " + account.verifyCode);
        send(from, new Tlv.Builder(46).addShort(3, 1).bytes());
    }

    private void verificationCode(Tlv p, InetSocketAddress from) {
        Account account = accounts.get(orEmpty(p.text(1)));
        if (account == null) {
            return;
        }
        String code = p.text(0x29) != null ? p.text(0x29) : p.text(0x28);
        boolean ok = authorised(account, p.text(5), p.text(2)) && account.verifyCode != null
                && account.verifyCode.equals(code);
        if (ok) {
            if (p.text(0x26) != null) {
                account.email = p.text(0x26);
            }
            account.verifyCode = null;
        }
        send(from, new Tlv.Builder(48).addShort(3, ok ? 1 : 0).bytes());
    }

    /**
     * Types 20 and 31 (SignupManager.buildSignupPinPacket, sendSignupWithPassword): without a
     * nonce one is sent back; with nonce and digest (nonce + signup PIN + password) the directory
     * of all accounts comes in numbered packets, or only the packet asked for by type 31.
     */
    private void contactList(Tlv p, InetSocketAddress from, int replyType, String onlyPart) {
        Account account = accounts.get(orEmpty(p.text(40)));
        if (account == null || account.password == null) {
            return;
        }
        if (p.text(5) == null || !p.text(5).equals(account.nonce)) {
            account.nonce = randomText(16);
            send(from, new Tlv.Builder(replyType).add(5, account.nonce).bytes());
            return;
        }
        if (!digest(account.nonce + account.signupPin + account.password).equals(orEmpty(p.text(6)))) {
            return;
        }
        List<byte[]> entries = new ArrayList<byte[]>();
        for (Account a : accounts.values()) {
            if (a.password != null) {
                entries.add(new Tlv.Builder(0).add(1, a.user).add(20, a.name).add(21, a.designation)
                        .add(22, a.officeName).add(38, a.email).add(53, "").add(54, "").add(40, a.user)
                        .bytes());
            }
        }
        sendInParts(from, replyType, entries, onlyPart, true);
    }

    /**
     * Type 96: without a nonce it asks for one (answered by 97); with nonce and digest it asks
     * again for one numbered history packet (attribute 33).
     */
    private void historyNonceOrPart(Tlv p, InetSocketAddress from) {
        Account account = accounts.get(orEmpty(p.text(1)));
        if (account == null || account.password == null) {
            return;
        }
        if (p.text(5) == null) {
            account.nonce = randomText(16);
            send(from, new Tlv.Builder(97).add(5, account.nonce).bytes());
            return;
        }
        history(p, from, p.text(33));
    }

    /**
     * Type 98 (ImHistoryFetcher.buildUserHistoryRequest): the messages of the user, with one peer
     * or group (attribute 61, "-1" for all) before an end time (attribute 67, "-1" for now),
     * answered by 99 packets that carry the total (23) and their number (24).
     */
    private void history(Tlv p, InetSocketAddress from, String onlyPart) {
        Account account = accounts.get(orEmpty(p.text(1)));
        if (account == null || account.password == null || !authorised(account, p.text(5), p.text(2))) {
            return;
        }
        String peer = orEmpty(p.text(61));
        long end = Long.MAX_VALUE;
        try {
            long t = Long.parseLong(orEmpty(p.text(67)).trim());
            end = t > 0 ? t : end;
        } catch (NumberFormatException ignored) {
        }
        List<byte[]> entries = new ArrayList<byte[]>();
        for (Stored m : history) {
            boolean mine = m.from.equals(account.user) || m.to.equals(account.user)
                    || (m.groupId.length() > 0 && isMember(m.groupId, account.user));
            boolean withPeer = peer.equals("-1") || peer.isEmpty() || m.groupId.equals(peer)
                    || (m.groupId.isEmpty() && (m.from.equals(peer) || m.to.equals(peer)));
            if (!mine || !withPeer || m.timestamp >= end || m.body.isEmpty()) {
                continue;
            }
            Tlv.Builder entry = new Tlv.Builder(0);
            if (!m.part.isEmpty()) {
                entry.add(68, m.part);
            }
            if (m.editCount != 0) {
                entry.addShort(69, m.editCount);
            }
            entries.add(entry.add(61, m.from).add(62, m.to).add(64, m.body).add(65, m.callId)
                    .add(66, String.valueOf(m.timestamp)).addShort(3, m.status)
                    .add(63, m.groupId.isEmpty() ? "-1" : m.groupId).bytes());
        }
        log("history for " + account.user + ": " + entries.size() + " messages");
        sendInParts(from, 99, entries, onlyPart, false);
    }

    /** Types 33 and 35: accounts whose number, name or e-mail holds the text (attribute 20). */
    private void search(Tlv p, InetSocketAddress from, int replyType, String onlyPart) {
        String query = orEmpty(p.text(20)).toLowerCase();
        List<byte[]> entries = new ArrayList<byte[]>();
        for (Account a : accounts.values()) {
            if (a.password != null && (a.user.contains(query) || a.name.toLowerCase().contains(query)
                    || a.email.toLowerCase().contains(query))) {
                entries.add(new Tlv.Builder(0).add(1, a.user).add(20, a.name).add(21, a.designation)
                        .add(22, a.officeName).add(40, a.user).bytes());
            }
        }
        sendInParts(from, replyType, entries, onlyPart, true);
    }

    /** Type 73: one account by its PIN (attribute 40), answered by 74. */
    private void contactByPin(Tlv p, InetSocketAddress from) {
        Account a = accounts.get(orEmpty(p.text(40)));
        Tlv.Builder reply = new Tlv.Builder(74);
        if (a != null && a.password != null) {
            reply.add(20, a.name).add(21, a.designation).add(22, a.officeName).add(1, a.user)
                    .add(40, a.user).add(38, a.email).addShort(170, 1);
        }
        send(from, reply.bytes());
    }

    /**
     * Type 85 (SignupManager.buildUpdateProfilePacket): a new value text (49) for the label whose
     * value id is "-1" among the selected label and value ids (48, 50), under the value selected
     * for the label before it. The value is added once to the directory, the account (40) is placed
     * on it, and 86 answers the label id, text and value id.
     */
    private void updateProfile(Tlv p, InetSocketAddress from) {
        Account a = accounts.get(orEmpty(p.text(40)));
        String text = orEmpty(p.text(49)).trim();
        Map<String, String> path = labelPath(p);
        int level = -1;
        for (Map.Entry<String, String> e : path.entrySet()) {
            if (e.getValue().equals("-1")) {
                level = labelLevel(e.getKey());
            }
        }
        if (a == null || a.password == null || text.isEmpty() || level < 0) {
            send(from, new Tlv.Builder(86).add(48, level < 0 ? "" : labels.get(level)[0]).add(49, text).add(50, "-1").bytes());
            return;
        }
        String parent = level == 0 ? null : path.get(labels.get(level - 1)[0]);
        DirectoryValue value = null;
        for (DirectoryValue v : values.values()) {
            if (v.level == level && v.text.equalsIgnoreCase(text) && Objects.equals(v.parentId, parent)) {
                value = v;
            }
        }
        if (value == null) {
            value = new DirectoryValue(String.valueOf(++nextValueId), level, text, parent);
            values.put(value.id, value);
        }
        path.put(labels.get(level)[0], value.id);
        placeInDirectory(a, path);
        send(from, new Tlv.Builder(86).add(48, labels.get(level)[0]).add(49, value.text).add(50, value.id).bytes());
    }

    /**
     * Type 89: the account's (40) place in the directory, answered by 90 with 49 as the profile
     * screens read it, "ministry|-|office|-|designation|full name"; an account not yet placed gets a
     * 90 without 49. A placement from the profile screen is answered the same way (labelSearch).
     */
    private void allInfoByPin(Tlv p, InetSocketAddress from) {
        Account a = accounts.get(orEmpty(p.text(40)));
        if (a == null || a.password == null) {
            return;
        }
        Tlv.Builder reply = new Tlv.Builder(90);
        if (!a.profile.isEmpty() || !a.designation.isEmpty()) {
            reply.add(49, String.join("|", "", "", a.officeName, "", a.designation, a.name));
        }
        send(from, reply.bytes());
    }

    /**
     * Types 37 and 43 (contactblock.ContactBlockManager): without a nonce one comes back; with nonce and
     * digest (nonce + user + password) the number (32) is blocked or unblocked for the user (1),
     * status 1, else status 0, in 38 or 44. Blocked numbers cannot call or message the user.
     */
    private void block(Tlv p, InetSocketAddress from, int replyType, boolean add) {
        Account account = accounts.get(orEmpty(p.text(1)));
        if (account == null || account.password == null) {
            return;
        }
        if (p.text(5) == null) {
            account.nonce = randomText(16);
            send(from, new Tlv.Builder(replyType).add(5, account.nonce).bytes());
            return;
        }
        String number = orEmpty(p.text(32)).trim();
        boolean ok = authorised(account, p.text(5), p.text(2)) && !number.isEmpty();
        if (ok && add) {
            account.blocked.add(number);
        } else if (ok) {
            account.blocked.remove(number);
        }
        send(from, new Tlv.Builder(replyType).addShort(3, ok ? 1 : 0).bytes());
    }

    /** Whether target blocked user; the app sends a phone number as its digits alone. */
    private static boolean blocks(Account target, String user) {
        return target.blocked.contains(user) || target.blocked.contains(user.replaceAll("\\D", ""));
    }

    /**
     * Type 39: without a good nonce and digest a nonce comes back with the packet count (23); with
     * them the user's blocked numbers (32) in 40 packets numbered by 2-byte 23/24, or only the one
     * a missing-packet request names (33, low byte first).
     */
    private void blockList(Tlv p, InetSocketAddress from) {
        Account account = accounts.get(orEmpty(p.text(1)));
        if (account == null || account.password == null) {
            return;
        }
        List<byte[]> entries = new ArrayList<byte[]>();
        int size = 0, parts = 1;
        for (String number : account.blocked) {
            byte[] entry = new Tlv.Builder(0).add(32, number).bytes();
            if (size + entry.length > 1200 && size > 0) {
                parts++;
                size = 0;
            }
            size += entry.length - 4;
            entries.add(entry);
        }
        if (p.text(5) == null || !authorised(account, p.text(5), p.text(2))) {
            account.nonce = randomText(16);
            send(from, new Tlv.Builder(40).add(5, account.nonce).addShort(23, parts).bytes());
            return;
        }
        String only = null;
        for (Tlv.Attr attr : p.attrs) {
            if (attr.type == 33 && attr.value.length >= 2) {
                only = String.valueOf((attr.value[0] & 0xFF) | (attr.value[1] & 0xFF) << 8);
            }
        }
        sendInParts(from, 40, entries, only, false);
    }

    /**
     * Types 77 and 78 (advanced search, 78 for one missing packet, 33): the first label of the
     * directory (47 name, 48 id) with its values (49 text, 50 id) in 79 packets, or the one 80 asked for.
     */
    private void advanceSearch(Tlv p, InetSocketAddress from) {
        if (labels.isEmpty()) {
            return;
        }
        sendLabel(from, p.type == 77 ? 79 : 80, 0, null, p.type == 78 ? orEmpty(p.text(33)) : null, null);
    }

    /**
     * Types 81 and 82 (label search, 82 for one missing packet, 33): the selected label and value
     * ids (48, 50) give a place in the directory; the next label's values under it come in 83 (or
     * 84) with the number of subscribers placed there (51) and how many a result may list (52). At
     * the last label the subscribers themselves come, as for type 91. With 46 = "1" the sender (40)
     * is placed there (the profile screen); placed at the last label, that label comes again (the
     * screen's search then ends on a label it shows), then the answer to type 89.
     */
    private void labelSearch(Tlv p, InetSocketAddress from) {
        Map<String, String> path = labelPath(p);
        int deepest = -1;
        for (String labelId : path.keySet()) {
            deepest = Math.max(deepest, labelLevel(labelId));
        }
        if ("1".equals(p.text(46))) {
            Account a = accounts.get(orEmpty(p.text(40)));
            if (a != null && a.password != null) {
                placeInDirectory(a, path);
                if (deepest + 1 >= labels.size()) {
                    sendLabel(from, p.type == 81 ? 83 : 84, deepest, deepest == 0 ? null : path.get(labels.get(deepest - 1)[0]),
                            p.type == 82 ? orEmpty(p.text(33)) : null, subscribersAt(path).size());
                    allInfoByPin(p, from);
                    return;
                }
            }
        }
        if (deepest + 1 >= labels.size()) {
            sendSubscribers(from, path, deepest);
            return;
        }
        String parent = deepest < 0 ? null : path.get(labels.get(deepest)[0]);
        String only = p.type == 82 ? orEmpty(p.text(33)) : null;
        sendLabel(from, p.type == 81 ? 83 : 84, deepest + 1, parent, only, subscribersAt(path).size());
    }

    /** Type 91: the subscribers placed at the selected label and value ids, in 62 packets. */
    private void searchResult(Tlv p, InetSocketAddress from) {
        Map<String, String> path = labelPath(p);
        int deepest = -1;
        for (String labelId : path.keySet()) {
            deepest = Math.max(deepest, labelLevel(labelId));
        }
        sendSubscribers(from, path, deepest);
    }

    /** The label and value id pairs (48 then 50) of a directory request, unknown labels left out. */
    private Map<String, String> labelPath(Tlv p) {
        Map<String, String> path = new LinkedHashMap<String, String>();
        String label = null;
        for (Tlv.Attr attr : p.attrs) {
            if (attr.type == 48) {
                label = new String(attr.value, StandardCharsets.UTF_8);
            } else if (attr.type == 50 && label != null && labelLevel(label) >= 0) {
                path.put(label, new String(attr.value, StandardCharsets.UTF_8));
                label = null;
            }
        }
        return path;
    }

    private int labelLevel(String labelId) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i)[0].equals(labelId)) {
                return i;
            }
        }
        return -1;
    }

    /** Places the account on the path's known values; its office and designation follow the texts. */
    private void placeInDirectory(Account a, Map<String, String> path) {
        a.profile.clear();
        for (Map.Entry<String, String> e : path.entrySet()) {
            DirectoryValue v = values.get(e.getValue());
            if (v != null && labels.get(v.level)[0].equals(e.getKey())) {
                a.profile.put(e.getKey(), v.id);
                if (v.level == 0) {
                    a.officeName = v.text;
                } else if (v.level == labels.size() - 1) {
                    a.designation = v.text;
                }
            }
        }
    }

    /** Subscribers whose place in the directory holds every selected value. */
    private List<Account> subscribersAt(Map<String, String> path) {
        List<Account> found = new ArrayList<Account>();
        for (Account a : accounts.values()) {
            boolean match = a.password != null && !a.profile.isEmpty();
            for (Map.Entry<String, String> e : path.entrySet()) {
                match &= !e.getValue().equals("-1") && e.getValue().equals(a.profile.get(e.getKey()));
            }
            if (match) {
                found.add(a);
            }
        }
        return found;
    }

    /** The label of that level with its values under parent, in parts with text counters (23, 24). */
    private void sendLabel(InetSocketAddress to, int type, int level, String parent, String onlyPart, Integer count) {
        String[] label = labels.get(level);
        List<byte[]> entries = new ArrayList<byte[]>();
        for (DirectoryValue v : values.values()) {
            if (v.level == level && Objects.equals(v.parentId, parent)) {
                entries.add(new Tlv.Builder(0).add(49, v.text).add(50, v.id).bytes());
            }
        }
        Tlv.Builder head = new Tlv.Builder(0).add(47, label[1]).add(48, label[0]);
        if (count != null) {
            head.add(51, String.valueOf(count)).add(52, String.valueOf(MAX_RESULTS));
        }
        sendInParts(to, type, entries, onlyPart, true, head.bytes(), type == 80 || type == 84);
    }

    /** The subscribers at the path (1, 20, 21, 22, 40 each) in 62 packets, 48 naming the deepest value. */
    private void sendSubscribers(InetSocketAddress to, Map<String, String> path, int deepest) {
        List<byte[]> entries = new ArrayList<byte[]>();
        for (Account a : subscribersAt(path)) {
            if (entries.size() < MAX_RESULTS) {
                entries.add(new Tlv.Builder(0).add(1, a.user).add(20, a.name.isEmpty() ? a.user : a.name)
                        .add(21, a.designation).add(22, a.officeName).add(40, a.user).bytes());
            }
        }
        String valueId = deepest < 0 ? "" : orEmpty(path.get(labels.get(deepest)[0]));
        sendInParts(to, 62, entries, null, true, new Tlv.Builder(0).add(48, valueId).bytes(), false);
    }

    /**
     * Type 110 (E2EPacketSender): a buddy's (160) or group's (63) keys. Without a nonce one comes
     * back with the name; with nonce and digest (nonce + user + password) the keys the switch
     * issued, all answered by 111.
     */
    private void keys(Tlv p, InetSocketAddress from) {
        Account account = accounts.get(orEmpty(p.text(1)));
        String buddy = p.text(160);
        String groupId = p.text(63);
        if (account == null || account.password == null) {
            return;
        }
        Tlv.Builder reply = new Tlv.Builder(111);
        if (p.text(5) == null) {
            account.nonce = randomText(16);
            reply.add(5, account.nonce);
            send(from, (buddy != null ? reply.add(160, buddy) : reply.add(63, orEmpty(groupId))).bytes());
            return;
        }
        if (!authorised(account, p.text(5), p.text(2))) {
            return;
        }
        if (buddy != null && accounts.containsKey(buddy)) {
            Account b = accounts.get(buddy);
            if (b.publicKey == null) {
                b.publicKey = randomText(32);
                b.seed = randomText(32);
            }
            send(from, reply.add(161, b.publicKey).add(162, b.seed).add(160, buddy).bytes());
        } else if (groupId != null && isMember(groupId, account.user)) {
            Group g = groups.get(groupId);
            if (g.publicKey == null) {
                g.publicKey = randomText(32);
                g.seed = randomText(32);
                g.privateKey = randomText(32);
            }
            send(from, reply.add(161, g.publicKey).add(162, g.seed).add(164, g.privateKey).add(63, groupId).bytes());
        }
    }

    /**
     * SMS server packet 0x0101 (SmsProvider): the text (0x0103) to the numbers (0x0102) is sent,
     * that is kept and printed, and answered by 0x0401 with the request id (263), destination
     * (258) and a message id (1050). Its replies carry no length field.
     */
    private void sms(byte[] data, int length, InetSocketAddress from) {
        Map<Integer, String> fields = new HashMap<Integer, String>();
        int i = 4;
        while (i + 4 <= length) {
            int type = ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
            int size = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
            i += 4;
            if (i + size > length) {
                break;
            }
            fields.put(type, new String(data, i, size, StandardCharsets.UTF_8));
            i += size;
        }
        String destination = fields.get(0x0102);
        String text = fields.get(0x0103);
        if (destination == null && fields.containsKey(0x041A)) {
            String id = smsIds.getOrDefault(fields.get(0x041A), fields.get(0x041A));
            smsCancelled.add(id);
            log("SMS " + id + " cancelled");
            sendSms(from, new Tlv.Builder(252).add(300, "1").add(1050, id));
            return;
        }
        if (destination == null || text == null) {
            return;
        }
        // the app sends each request three times: a request id already seen is only answered again
        String id = smsIds.get(orEmpty(fields.get(0x0107)));
        long delay = fields.containsKey(0x010E) && fields.get(0x010E).matches("\\d+") ? Long.parseLong(fields.get(0x010E)) : 0;
        if (delay > 0 && (id == null || smsHeld.containsKey(id))) {
            hold(fields, id, delay, from);
            return;
        }
        for (String to : destination.split(",")) {
            if (id == null && !to.trim().isEmpty()) {
                sendMessage(to.trim(), text);
            }
        }
        id = id != null ? id : randomText(12);
        smsIds.put(orEmpty(fields.get(0x0107)), id);
        sendSms(from, new Tlv.Builder(0x0401).add(263, orEmpty(fields.get(0x0107)))
                .add(258, destination).add(1050, id));
    }

    /**
     * A scheduled SMS (expiry 0x010E, a delay in ms) is held: answered by 252 with the request id
     * (263) and its message id (1050), and sent at its time unless cancelled, then answered 0x0401.
     */
    private void hold(Map<Integer, String> fields, String id, long delay, InetSocketAddress from) {
        String requestId = orEmpty(fields.get(0x0107));
        if (id == null) {
            String held = randomText(12);
            smsIds.put(requestId, held);
            smsHeld.put(held, fields.get(0x0103));
            log("SMS " + held + " to " + fields.get(0x0102) + " held for " + delay + " ms: " + fields.get(0x0103));
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (SwitchServer.this) {
                        String text = smsHeld.remove(held);
                        if (text != null && !smsCancelled.contains(held)) {
                            for (String to : fields.get(0x0102).split(",")) {
                                sendMessage(to.trim(), text);
                            }
                            sendSms(from, new Tlv.Builder(0x0401).add(263, requestId).add(258, fields.get(0x0102)).add(1050, held));
                        }
                    }
                }
            }, delay);
            id = held;
        }
        sendSms(from, new Tlv.Builder(252).add(263, requestId).add(1050, id));
    }

    /**
     * SMS update (248) as SmsUpdateTask writes it: the new text under 4/26, the number under 1/2,
     * the request id under 1/3. A held SMS takes the text; acknowledged by 249 (status, message id).
     */
    private void smsUpdate(Tlv p, InetSocketAddress from) {
        String id = smsIds.get(orEmpty(p.text(0x0103)));
        boolean held = id != null && smsHeld.containsKey(id) && !smsCancelled.contains(id);
        if (held) {
            smsHeld.put(id, p.text(0x041A));
            log("SMS " + id + " edited: " + p.text(0x041A));
        }
        sendSms(from, new Tlv.Builder(249).add(300, held ? "1" : "0").add(1050, orEmpty(id)));
    }

    /** SMS edit (250): acknowledged by 249 with task status 1 and the message id (4/26). */
    private void smsTask(Tlv p, InetSocketAddress from, int replyType) {
        sendSms(from, new Tlv.Builder(replyType).add(300, "1").add(1050, orEmpty(p.text(0x041A))));
    }

    /** SMS status query (252, message id under 4/26): 251 with status 1 sent, 0 cancelled or unknown. */
    private void smsStatus(Tlv p, InetSocketAddress from) {
        String id = orEmpty(p.text(0x041A));
        boolean sent = smsIds.containsValue(id) && !smsCancelled.contains(id);
        sendSms(from, new Tlv.Builder(251).add(1051, sent ? "1" : "0").add(1050, id));
    }

    /** SMS server replies carry no length field: type, then the fields. */
    private void sendSms(InetSocketAddress to, Tlv.Builder reply) {
        byte[] packet = reply.bytes();
        byte[] noLength = new byte[packet.length - 2];
        noLength[0] = packet[0];
        noLength[1] = packet[1];
        System.arraycopy(packet, 4, noLength, 2, packet.length - 4);
        send(to, noLength);
    }

    /**
     * Packs entries (each a packet whose attributes are copied after its 4 header bytes) into
     * reply packets under 1200 bytes, numbered from 1, each with the total count (23) and its
     * number (24): as decimal text for the directory, as 2-byte numbers for history.
     */
    private void sendInParts(InetSocketAddress to, int type, List<byte[]> entries, String onlyPart, boolean textCounters) {
        sendInParts(to, type, entries, onlyPart, textCounters, null, false);
    }

    /**
     * As above, with the attributes of head (a packet) in every part, and the part's number as
     * the missing-packet replies carry it (33, text) instead of 23 and 24 when missingReply is set.
     */
    private void sendInParts(InetSocketAddress to, int type, List<byte[]> entries, String onlyPart, boolean textCounters,
                             byte[] head0, boolean missingReply) {
        List<List<byte[]>> parts = new ArrayList<List<byte[]>>();
        List<byte[]> current = new ArrayList<byte[]>();
        int size = 0;
        for (byte[] entry : entries) {
            if (size + entry.length > 1200 && !current.isEmpty()) {
                parts.add(current);
                current = new ArrayList<byte[]>();
                size = 0;
            }
            current.add(entry);
            size += entry.length - 4;
        }
        parts.add(current);
        for (int i = 0; i < parts.size(); i++) {
            if (onlyPart != null && !onlyPart.trim().equals(String.valueOf(i + 1))) {
                continue;
            }
            Tlv.Builder reply = new Tlv.Builder(type);
            if (missingReply) {
                reply.add(33, String.valueOf(i + 1));
            } else if (textCounters) {
                reply.add(23, String.valueOf(parts.size())).add(24, String.valueOf(i + 1));
            } else {
                reply.addShort(23, parts.size()).addShort(24, i + 1);
            }
            byte[] head = reply.bytes();
            byte[] packet = head;
            List<byte[]> content = new ArrayList<byte[]>();
            if (head0 != null) {
                content.add(head0);
            }
            content.addAll(parts.get(i));
            for (byte[] entry : content) {
                byte[] joined = new byte[packet.length + entry.length - 4];
                System.arraycopy(packet, 0, joined, 0, packet.length);
                System.arraycopy(entry, 4, joined, packet.length, entry.length - 4);
                packet = joined;
            }
            packet[2] = (byte) (packet.length >> 8);
            packet[3] = (byte) packet.length;
            send(to, packet);
        }
    }

    // ---------------------------------------------------------------- text (SIP-like) requests

    private void handleText(SipText m, InetSocketAddress from) {
        if (m.method == null) {
            response(m, from);
            return;
        }
        Account requester = userAt(from);
        if (requester != null) {
            requesters.put(m.header("Call-ID") + "|" + m.header("CSeq"), requester.user);
        }
        switch (m.method) {
            case "REGISTER": register(m, from); break;
            case "PUBLISH": publish(m, from); break;
            case "SUBSCRIBE": subscribe(m, from); break;
            case "MESSAGE": message(m, from); break;
            case "UPDATE": update(m, from); break;
            case "INFO": info(m, from); break;
            case "CARRIER": carrier(m, from); break;
            default: relay(m, from); break;
        }
    }

    /**
     * REGISTER: challenged with a nonce, then accepted when the Authorization response equals the
     * digest of nonce + user + password; Expires 0 unregisters. Held messages follow the 200 OK.
     */
    private void register(SipText m, InetSocketAddress from) {
        Account account = accounts.get(m.user("From"));
        if (account == null || account.password == null) {
            send(from, m.response(403, "Forbidden", ""));
            return;
        }
        String auth = m.header("Authorization");
        if (auth.isEmpty() || account.registerNonce == null || !account.registerNonce.equals(param(auth, "nonce"))) {
            account.registerNonce = randomText(16);
            send(from, m.response(401, "Unauthorized",
                    "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + account.registerNonce + "\"\r\n"));
            return;
        }
        if (!digest(account.registerNonce + account.user + account.password).equals(param(auth, "response"))) {
            log("registration of " + account.user + " refused");
            send(from, m.response(403, "Forbidden", ""));
            return;
        }
        String expires = m.header("Expires").isEmpty() ? "60" : m.header("Expires");
        if (expires.equals("0")) {
            account.address = null;
            account.status = "offline";
            send(from, m.response(200, "OK", "Expires: 0\r\n"));
            notifyWatchers(account);
            return;
        }
        boolean wasOffline = account.address == null;
        account.address = from;
        try {
            account.expiresAt = System.currentTimeMillis() + 2000L * Integer.parseInt(expires.trim());
        } catch (NumberFormatException e) {
            account.expiresAt = System.currentTimeMillis() + 120000L;
        }
        if (account.status.equals("offline")) {
            account.status = "online";
        }
        send(from, m.response(200, "OK", "Expires: " + expires + "\r\n"));
        List<String> held = offline.remove(account.user);
        if (held != null) {
            for (String text : held) {
                send(from, text);
            }
        }
        if (wasOffline) {
            log("registered " + account.user + " at " + from);
            notifyWatchers(account);
        }
    }

    /** PUBLISH: body "status;status message". */
    private void publish(SipText m, InetSocketAddress from) {
        Account account = sender(m, from);
        if (account == null) {
            return;
        }
        String[] body = m.body().trim().split(";", 2);
        account.status = body[0].isEmpty() ? "online" : body[0];
        account.statusMessage = body.length > 1 ? body[1] : "";
        send(from, m.response(200, "OK", ""));
        notifyWatchers(account);
    }

    /**
     * SUBSCRIBE: a group's creation or leave (Event: Group Chat), or presence of the users named in
     * SubscriptionThread's body ("a","b"<c>; ... or "*" for all watched); Expires 0 drops them.
     */
    private void subscribe(SipText m, InetSocketAddress from) {
        Account account = sender(m, from);
        if (account == null) {
            return;
        }
        if (m.header("Event").contains("Group Chat")) {
            groupSubscribe(m, from, account);
            return;
        }
        Set<String> named = new LinkedHashSet<String>();
        for (String item : m.body().trim().split("[;,<>\"]")) {
            if (!item.trim().isEmpty() && !item.trim().equals("*")) {
                named.add(item.trim());
            }
        }
        if (m.header("Expires").equals("0")) {
            account.watching.removeAll(named);
            send(from, m.response(200, "OK", "Event: presence\r\nExpires: 0\r\n"));
            return;
        }
        account.watching.addAll(named);
        send(from, m.response(200, "OK", "Event: presence\r\n"));
        for (String user : account.watching) {
            Account watched = subscriber(user);
            if (watched != null) {
                sendNotify(account, watched);
            }
        }
    }

    /** Group creation (Subject and X-Members) or leave (neither), fanned out to the members. */
    private void groupSubscribe(SipText m, InetSocketAddress from, Account account) {
        String id = groupId(m);
        Group group = groups.get(id);
        if (group == null && m.header("Subject").length() > 0) {
            group = new Group(id);
            group.creator = account.user;
            group.name = m.header("Subject");
            group.type = m.header("X-iTelGroupType");
            group.members.add(account.user);
            addMembers(group, m.header("X-Members"));
            groups.put(id, group);
            log("group " + id + " created by " + account.user + ": " + group.members);
        }
        send(from, m.response(200, "OK", ""));
        if (group != null) {
            // the members learn the new group's id (the request's To) in X-GroupID, where MessageProcessor reads it
            fanOut(group, account.user, m.header("X-GroupID").isEmpty() ? m.withHeaders("X-GroupID: " + id + "\r\n") : m.raw);
            if (m.header("Subject").isEmpty()) {
                group.members.remove(account.user);
            }
        }
    }

    /**
     * MESSAGE: 100 Trying to the sender, kept for history, then passed to the recipient or to each
     * member of the group but the sender; held while they are offline, and one with a send time
     * ahead (X-iTelSendTimestamp) until that time. Unknown recipient: 404.
     */
    private void message(SipText m, InetSocketAddress from) {
        Account account = sender(m, from);
        if (account == null) {
            return;
        }
        send(from, m.response(100, "Trying", ""));
        String to = m.user("To");
        Group group = groups.get(to);
        if (group == null && !accounts.containsKey(to)) {
            send(from, m.response(404, "Not Found", ""));
            return;
        }
        if (group == null && blocks(accounts.get(to), account.user)) {
            send(from, m.response(403, "Forbidden", ""));
            return;
        }
        long at = m.header("X-iTelSendTimestamp").isEmpty() ? 0 : Long.parseLong(m.header("X-iTelSendTimestamp"));
        if (at > System.currentTimeMillis()) {
            scheduled.put(m.header("Call-ID"), m);
            log("message " + m.header("Call-ID") + " from " + account.user + " held until " + at);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (SwitchServer.this) {
                        if (scheduled.remove(m.header("Call-ID"), m)) {
                            // FORGT=0 (the time it was written not shown): it bears the time it is passed on
                            boolean written = !(m.header("X-iTelInfo") + ";").contains("FORGT=0;");
                            pass(written ? m : m.withTimestamp(System.currentTimeMillis()), account.user, to, group);
                        }
                    }
                }
            }, new Date(at));
            return;
        }
        pass(m, account.user, to, group);
    }

    /** Keeps the MESSAGE for history and passes it to the recipient or the group's other members. */
    private void pass(SipText m, String sender, String to, Group group) {
        keep(m, sender, to, group != null ? group.id : "");
        log("message " + m.header("Call-ID") + " from " + sender + " to " + to);
        if (group != null) {
            fanOut(group, sender, m.raw);
        } else {
            deliver(to, m.raw);
        }
    }

    /**
     * UPDATE: a seen notice (X-Status: read) goes to the message's sender with the time and reader;
     * a group update (add, remove or subject) changes the group and goes to its members.
     */
    private void update(SipText m, InetSocketAddress from) {
        Account account = sender(m, from);
        if (account == null) {
            return;
        }
        String to = m.user("To");
        Group group = groups.get(groupId(m));
        if (m.header("X-Status").equals("read")) {
            for (Stored s : history) {
                if (s.callId.equals(m.header("Call-ID"))) {
                    s.status = SEEN;
                }
            }
            log("message " + m.header("Call-ID") + " seen by " + account.user);
            String seen = m.withHeaders("X-iTelInfo: seen=" + System.currentTimeMillis() + ";user=" + account.user + "\r\n");
            if (group != null) {
                fanOut(group, account.user, seen);
            } else {
                deliver(to, seen);
            }
            return;
        }
        if (group == null) {
            relay(m, from);
            return;
        }
        String status = m.header("X-Member-Status");
        if (status.equals("1")) {
            addMembers(group, m.header("X-Members"));
        }
        String subject = m.header("Subject");
        if (subject.length() > 0) {
            group.name = subject.replace("\"", "");
        }
        send(from, m.response(200, "OK", ""));
        // the members read the new name as it stands, without the quotes the app sends it in
        fanOut(group, account.user, subject.length() > 0 ? m.raw.replace("Subject: " + subject, "Subject: " + group.name) : m.raw);
        if (status.equals("0")) {
            for (String member : m.header("X-Members").split(";")) {
                group.members.remove(registered(member.trim()));
            }
        }
    }

    /**
     * INFO: the account's own balance, call forwarding and rate are answered here; an INFO of a
     * call goes to the other end; a group's without Event or with Event: Group Chat asks for its
     * details, with another Event (typing, wake-up) it goes to the members; any other INFO is
     * relayed by its To user.
     */
    private void info(SipText m, InetSocketAddress from) {
        String event = m.header("Event");
        if (event.equals("balance") || event.equals("call-forwarding") || event.equals("rate")) {
            accountInfo(m, from, event);
            return;
        }
        Group group = groups.get(groupId(m));
        if (group == null || calls.containsKey(m.header("Call-ID"))) {
            relay(m, from);
            return;
        }
        if (!event.isEmpty() && !event.equals("Group Chat")) {
            Account account = sender(m, from);
            if (account != null && group.members.contains(account.user)) {
                fanOut(group, account.user, m.raw);
            }
            return;
        }
        if (sender(m, from) == null) {
            return;
        }
        send(from, m.response(200, "OK", "X-GroupCreator: " + group.creator + "\r\n"
                + "Subject: " + group.name + "\r\n"
                + "X-Members: " + String.join(";", group.members) + "\r\n"
                + (group.type == null || group.type.isEmpty() ? "" : "X-iTelGroupType: " + group.type + "\r\n")));
    }

    /**
     * X-Balance for Event: balance; X-Forward-Number after a forwarding query, set or disable;
     * X-Rate of the X-Number dialled (subscribers free, else the longest rate prefix, else 404).
     */
    private void accountInfo(SipText m, InetSocketAddress from, String event) {
        Account account = sender(m, from);
        if (account == null) {
            return;
        }
        if (event.equals("balance")) {
            send(from, m.response(200, "OK", "X-Balance: " + account.balance + "\r\n"));
        } else if (event.equals("call-forwarding")) {
            String action = m.header("X-Forward-Action");
            if (action.equals("set")) {
                account.forwardTo = m.header("X-Forward-Number");
            } else if (action.equals("disable")) {
                account.forwardTo = "";
            } else if (!action.equals("query")) {
                send(from, m.response(400, "Bad Request", ""));
                return;
            }
            log("call forwarding of " + account.user + ": " + (account.forwardTo.isEmpty() ? "off" : account.forwardTo));
            send(from, m.response(200, "OK", "X-Forward-Number: " + account.forwardTo + "\r\n"));
        } else {
            String number = m.header("X-Number").replace("+", "");
            String rate = null;
            Account callee = subscriber(number);
            if (callee != null && callee.password != null) {
                rate = "0.00";
            } else {
                int best = -1;
                for (Map.Entry<String, String> e : rates.entrySet()) {
                    if (number.startsWith(e.getKey()) && e.getKey().length() > best && !number.isEmpty()) {
                        best = e.getKey().length();
                        rate = e.getValue();
                    }
                }
            }
            send(from, rate == null ? m.response(404, "Not Found", "") : m.response(200, "OK", "X-Rate: " + rate + "\r\n"));
        }
    }

    /**
     * Any other request (INVITE, ACK, BYE, NOTIFY, ...) goes to the To user, or the group. Inside a
     * call it goes to the call's other end (a REFER the switch carries out itself). A new INVITE
     * starts a call: refused (403) when the callee blocked the caller, busy (486) while the callee is
     * in a call, sent on to the callee's forwarding number when that is a subscriber, and its SDP
     * points at the switch's media relay.
     */
    private void relay(SipText m, InetSocketAddress from) {
        Account account = sender(m, from);
        if (account == null) {
            return;
        }
        Call call = calls.get(m.header("Call-ID"));
        if (call != null && call.endOf(account.user) < 0) {
            // the end that transferred the call has left it: its BYE ends nothing more
            if (!m.method.equals("ACK")) {
                send(from, m.response(200, "OK", ""));
            }
            return;
        }
        if (call != null) {
            int end = call.endOf(account.user);
            String text = m.raw;
            if (m.method.equals("REFER")) {
                refer(m, from, call, end);
                return;
            } else if (m.method.equals("INVITE")) {
                text = withMedia(m, call, end, from);
            } else if (m.method.equals("BYE") || m.method.equals("CANCEL")) {
                call.close();
                calls.remove(call.id);
            }
            deliver(call.ends[1 - end], text);
            return;
        }
        String to = m.user("To");
        if (m.method.equals("INVITE") && subscriber(to) != null && groups.get(to) == null) {
            invite(m, from, account, to);
            return;
        }
        Group group = groups.get(to);
        if (group != null) {
            fanOut(group, account.user, m.raw);
        } else if (accounts.containsKey(to)) {
            deliver(to, m.raw);
        } else if (!m.method.equals("ACK")) {
            if (m.method.equals("INVITE")) {
                log("call from " + account.user + " to " + to + ": no such subscriber (404)");
            }
            send(from, m.response(404, "Not Found", ""));
        }
    }

    /** A new call from account to the subscriber callee (or whom the callee forwards to), if registered. */
    private void invite(SipText m, InetSocketAddress from, Account account, String callee) {
        Account target = subscriber(callee);
        if (blocks(target, account.user)) {
            send(from, m.response(403, "Forbidden", ""));
            return;
        }
        if (!target.forwardTo.isEmpty()) {
            Account forwarded = subscriber(target.forwardTo);
            if (forwarded == null || forwarded.password == null || blocks(forwarded, account.user)) {
                send(from, m.response(480, "Temporarily Unavailable", ""));
                return;
            }
            log("call from " + account.user + " to " + callee + " forwarded to " + forwarded.user);
            target = forwarded;
        }
        if (target.address == null) {
            send(from, m.response(480, "Temporarily Unavailable", ""));
            return;
        }
        if (inCall(target.user)) {
            log("call from " + account.user + " to " + target.user + ": busy (486)");
            send(from, m.response(486, "Busy Here", ""));
            return;
        }
        Call call = new Call(m.header("Call-ID"), account.user, target.user);
        calls.put(call.id, call);
        deliver(target.user, withMedia(m, call, 0, from));
    }

    /** The user is an end of a running call. */
    private boolean inCall(String user) {
        for (Call other : calls.values()) {
            if (other.endOf(user) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * REFER inside a call, carried out as a switch does. Refer-To a subscriber (a blind transfer):
     * 202 Accepted to the referring end, whose place in the call the target takes: the target gets
     * an INVITE from the other end, with that end's media through the relay port the referring end
     * had, and its answers go to that end as the call's own (so that end sees its call ring and
     * connect again). Refer-To the Call-ID of the sender's other call (a merge): 202 Accepted, and
     * the two calls' audio meets in a {@link Conference}.
     */
    private void refer(SipText m, InetSocketAddress from, Call call, int end) {
        String to = m.user("Refer-To");
        String referrer = call.ends[end];
        Call other = calls.get(to);
        if (other != null && other != call && other.endOf(referrer) >= 0 && call.relays.get("audio") != null
                && other.relays.get("audio") != null) {
            log("call " + call.id + " merged with " + other.id + " by " + referrer);
            send(from, m.response(202, "Accepted", ""));
            new Conference(call.relays.get("audio"), end, other.relays.get("audio"), 1 - other.endOf(referrer));
            return;
        }
        Account target = accounts.get(to);
        int kept = 1 - end;
        if (target == null || target.password == null || call.offers[kept] == null) {
            send(from, m.response(404, "Not Found", ""));
            return;
        }
        if (target.address == null || blocks(target, call.ends[kept]) || inCall(target.user)) {
            send(from, m.response(480, "Temporarily Unavailable", ""));
            return;
        }
        log("call " + call.id + ": " + referrer + " transfers " + call.ends[kept] + " to " + target.user);
        send(from, m.response(202, "Accepted", ""));
        call.ends[end] = target.user;
        String offer = withMedia(call.offers[kept], call, kept, accounts.get(call.ends[kept]).address);
        String sdp = offer.substring(offer.indexOf("\r\n\r\n") + 4);
        String host = socket.getLocalAddress().getHostAddress() + ":" + port();
        deliver(target.user, "INVITE sip:" + target.user + "@" + host + " SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP " + host + ";branch=z9hG4bK" + randomText(10) + "\r\n"
                + "From: <sip:" + call.ends[kept] + "@" + host + ">;tag=" + randomText(8) + "\r\n"
                + "To: <sip:" + target.user + "@" + host + ">\r\n"
                + "Call-ID: " + call.id + "\r\nCSeq: 1 INVITE\r\n"
                + "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp);
    }

    /**
     * The SDP of end `end` rewritten for the other end: each m=audio / m=video port becomes the
     * relay port facing the other end, c= the switch's address (a held c=IN IP4 0.0.0.0 stays),
     * and what arrives there goes on to the port and host this SDP named (or the signalling
     * source's host when that is not loopback).
     */
    private String withMedia(SipText m, Call call, int end, InetSocketAddress from) {
        String body = m.body();
        if (!body.contains("m=")) {
            return m.raw;
        }
        call.offers[end] = m;
        int length = body.length();
        try {
            length = Math.min(length, Integer.parseInt(m.header("Content-Length")));
        } catch (NumberFormatException ignored) {
        }
        String host = null;
        StringBuilder sdp = new StringBuilder();
        for (String line : body.substring(0, length).split("\r\n")) {
            if (line.startsWith("c=IN IP4 ")) {
                host = line.substring(9).trim();
                if (!host.equals("0.0.0.0")) {
                    line = "c=IN IP4 " + socket.getLocalAddress().getHostAddress();
                }
            } else if ((line.startsWith("m=audio ") || line.startsWith("m=video ")) && host != null) {
                String media = line.substring(2, 7);
                String[] parts = line.split(" ", 3);
                try {
                    int port = Integer.parseInt(parts[1]);
                    RtpRelay relay = call.relays.get(media);
                    if (relay == null) {
                        relay = new RtpRelay(call.id + "-" + media);
                        call.relays.put(media, relay);
                    }
                    if (!host.equals("0.0.0.0")) {
                        InetAddress address = InetAddress.getByName(host);
                        relay.setTarget(end, new InetSocketAddress(address.isLoopbackAddress() ? address : from.getAddress(), port));
                    }
                    line = parts[0] + " " + relay.portFacing(1 - end) + (parts.length > 2 ? " " + parts[2] : "");
                } catch (NumberFormatException | IOException e) {
                    log("media line not relayed: " + line + " (" + e + ")");
                }
            }
            sdp.append(line).append("\r\n");
        }
        String raw = m.raw;
        int head = raw.indexOf("\r\n\r\n");
        String headers = raw.substring(0, head).replaceAll("\r\nContent-Length:[^\r]*", "\r\nContent-Length: " + sdp.length());
        return headers + "\r\n\r\n" + sdp;
    }

    /**
     * Responses go back to the From user, who sent the request; answers to the switch's own
     * NOTIFYs end here. A 200 OK to a MESSAGE marks it
     * delivered and tells the sender when and by whom.
     */
    private void response(SipText m, InetSocketAddress from) {
        if (m.cseqMethod().equals("NOTIFY")) {
            return;
        }
        Account responder = userAt(from);
        String text = m.raw;
        if (m.status == 200 && m.cseqMethod().equals("MESSAGE") && responder != null) {
            for (Stored s : history) {
                if (s.callId.equals(m.header("Call-ID")) && s.status == PENDING) {
                    s.status = DELIVERED;
                }
            }
            text = m.withHeaders("X-iTelInfo: delivered=" + System.currentTimeMillis() + ";user=" + responder.user + "\r\n");
        }
        // a response goes back to whoever sent the request, as its Via path would take it
        String requester = m.status >= 200 ? requesters.remove(m.header("Call-ID") + "|" + m.header("CSeq"))
                : requesters.get(m.header("Call-ID") + "|" + m.header("CSeq"));
        String to = requester != null ? requester : m.user("From");
        if (responder != null && to.equals(responder.user)) {
            return;
        }
        Call call = calls.get(m.header("Call-ID"));
        if (call != null && responder != null && call.endOf(responder.user) >= 0 && m.cseqMethod().equals("INVITE")) {
            int end = call.endOf(responder.user);
            if (m.status >= 200 && m.status < 300) {
                text = withMedia(m, call, end, from);
            } else if (m.status >= 300 && m.header("CSeq").startsWith("1 ")) {
                call.close();
                calls.remove(call.id);
            }
            to = call.ends[1 - end];
        }
        deliver(to, text);
    }

    // ---------------------------------------------------------------- helpers

    /** The account registered at the source address whose user is in From, or null after a 403. */
    private Account sender(SipText m, InetSocketAddress from) {
        Account account = accounts.get(m.user("From"));
        if (account == null || !from.equals(account.address)) {
            send(from, m.response(403, "Forbidden", ""));
            return null;
        }
        return account;
    }

    /** Users whose registration lapsed go offline, and their watchers hear of it. */
    private void expireRegistrations() {
        long now = System.currentTimeMillis();
        for (Account a : accounts.values()) {
            if (a.address != null && now > a.expiresAt) {
                a.address = null;
                log("registration of " + a.user + " lapsed");
                notifyWatchers(a);
            }
        }
    }

    private Account userAt(InetSocketAddress address) {
        for (Account a : accounts.values()) {
            if (address.equals(a.address)) {
                return a;
            }
        }
        return null;
    }

    /** The subscriber with this number, written with or without its leading "+" (E.164), or null. */
    private Account subscriber(String number) {
        Account account = accounts.get(number);
        return account != null ? account : accounts.get(number.startsWith("+") ? number.substring(1) : "+" + number);
    }

    private Account account(String user) {
        Account account = accounts.get(user);
        if (account == null) {
            account = new Account(user);
            accounts.put(user, account);
        }
        return account;
    }

    private boolean isMember(String groupId, String user) {
        Group group = groups.get(groupId);
        return group != null && group.members.contains(user);
    }

    private static String groupId(SipText m) {
        return m.header("X-GroupID").isEmpty() ? m.user("To") : m.header("X-GroupID");
    }

    private void addMembers(Group group, String list) {
        for (String member : list.split(";")) {
            if (!member.trim().isEmpty()) {
                group.members.add(registered(member.trim()));
            }
        }
    }

    /** The number as its subscriber registered it (with or without the plus), else as given. */
    private String registered(String number) {
        Account account = subscriber(number);
        return account != null ? account.user : number;
    }

    private void fanOut(Group group, String sender, String text) {
        for (String member : group.members) {
            if (!member.equals(sender)) {
                deliver(member, text);
            }
        }
    }

    /** Sends to the user's registered address, or holds the text until the user registers. */
    private void deliver(String user, String text) {
        Account account = accounts.get(user);
        if (account == null) {
            return;
        }
        if (account.address != null) {
            send(account.address, text);
        } else {
            offline.computeIfAbsent(user, k -> new ArrayList<String>()).add(text);
        }
    }

    /**
     * Keeps a MESSAGE for history: one entry per Call-ID and part, in its latest state. An edit
     * takes the place of the text, and a delete for everyone (edit count -1) empties it, which
     * leaves it out of history. Secret (e2e) and burn messages are not kept: the history parser
     * reads no e2e mark, so their cipher text would come back as plain text, and no burn time, so
     * a burnt message would come back to stay.
     */
    private void keep(SipText m, String from, String to, String groupId) {
        String callId = m.header("Call-ID");
        String part = m.header("X-iTelMultiPartIM");
        int edit = 0;
        try {
            edit = Integer.parseInt(m.header("X-iTelEditCount"));
        } catch (NumberFormatException ignored) {
        }
        String body = m.body();
        try {
            int length = Integer.parseInt(m.header("Content-Length"));
            body = body.substring(0, Math.min(length, body.length()));
        } catch (NumberFormatException ignored) {
        }
        // a message sent again as a secret one leaves history too
        boolean gone = edit == -1 || m.header("X-iTelInfo").contains("e2e=1")
                || m.header("X-iTelBurnAfter").matches("[1-9].*");
        for (Stored s : history) {
            if (s.callId.equals(callId) && s.part.equals(part)) {
                if (!s.body.isEmpty() && (gone || edit > s.editCount)) {
                    s.body = gone ? "" : body;
                    s.editCount = edit;
                }
                return;
            }
        }
        if (gone) {
            return;
        }
        Stored s = new Stored();
        s.from = from;
        s.to = to;
        s.groupId = groupId;
        s.callId = callId;
        s.part = part;
        s.editCount = edit;
        s.body = body;
        try {
            s.timestamp = Long.parseLong(m.header("Timestamp"));
        } catch (NumberFormatException e) {
            s.timestamp = System.currentTimeMillis();
        }
        history.add(s);
    }

    /** Tells each registered user watching this account (named with or without "+") its presence. */
    private void notifyWatchers(Account account) {
        for (Account a : accounts.values()) {
            if (a.address != null && a.watching.stream().anyMatch(user -> subscriber(user) == account)) {
                sendNotify(a, account);
            }
        }
    }

    /** NOTIFY to the watcher, from the watched user, body "user;status;status message". */
    private void sendNotify(Account watcher, Account watched) {
        if (watcher.address == null) {
            return;
        }
        String host = socket.getLocalAddress().getHostAddress() + ":" + port();
        String body = watched.user + ";" + (watched.address == null ? "offline" : watched.status) + ";" + watched.statusMessage;
        int length = body.getBytes(StandardCharsets.ISO_8859_1).length;
        String text = "NOTIFY sip:" + watcher.user + "@" + host + " SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP " + host + ";branch=z9hG4bK" + randomText(10) + "\r\n"
                + "From: <sip:" + watched.user + "@" + host + ">;tag=" + randomText(8) + "\r\n"
                + "To: <sip:" + watcher.user + "@" + host + ">\r\n"
                + "Call-ID: " + randomText(16) + "\r\n"
                + "CSeq: " + (++notifySequence) + " NOTIFY\r\n"
                + "Event: presence\r\n"
                + "Content-Length: " + length + "\r\n\r\n" + body;
        send(watcher.address, text);
    }

    /** Nonce and digest as the app writes them (attributes 5 and 2): nonce + user + password. */
    private static boolean authorised(Account account, String nonce, String digest) {
        return account.password != null && nonce != null && nonce.equals(account.nonce)
                && digest(nonce + account.user + account.password).equals(orEmpty(digest));
    }

    /** The app's own digest (util.HexDigest), so the switch checks exactly what the app computes. */
    static String digest(String input) {
        ByteArray out = new ByteArray(200);
        HexDigest.appendDigestHex(out, new ByteArray(input));
        return out.toString();
    }

    /** A quoted or bare parameter of an Authorization header, e.g. nonce="abc". */
    private static String param(String header, String name) {
        int i = header.indexOf(name + "=");
        if (i < 0) {
            return "";
        }
        int start = i + name.length() + 1;
        if (start < header.length() && header.charAt(start) == '"') {
            int end = header.indexOf('"', start + 1);
            return end < 0 ? "" : header.substring(start + 1, end);
        }
        int end = start;
        while (end < header.length() && header.charAt(end) != ',' && header.charAt(end) != ' ') {
            end++;
        }
        return header.substring(start, end);
    }

    private void sendMessage(String to, String text) {
        sentMessages.put(to, text);
        texts(to).add(new String[] {text, null});
        log("message to " + to + ": " + text);
    }

    private void send(InetSocketAddress to, String text) {
        send(to, SipText.bytes(text));
    }

    private void send(InetSocketAddress to, byte[] data) {
        if (!to.getAddress().isLoopbackAddress()) {
            return;
        }
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            log("send to " + to + " failed: " + e);
        }
    }

    private String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    private String randomText(int count) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(count, 1); i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    static void log(String text) {
        System.out.println("[switch] " + text);
    }
}
