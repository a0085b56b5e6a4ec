package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.e2eencryption.E2ERequestSender;
import com.elvalio.itelmobiledialer.e2eencryption.E2ESessionState;
import com.elvalio.itelmobiledialer.media.MediaDataPlayer;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.newMessaging.Message.MessageStatus;
import com.elvalio.itelmobiledialer.newMessaging.Message.MessageType;
import com.elvalio.itelmobiledialer.newMessaging.MessageProcessor;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.SignupManager;
import com.elvalio.itelmobiledialer.service.SmsProvider;
import com.elvalio.itelmobiledialer.service.imhistory.ImHistoryFetcher;
import com.elvalio.itelmobiledialer.signalling.session.RtpSession;
import com.elvalio.itelmobiledialer.signalling.session.Session;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.DialerConstants;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.HexDigest;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's connection to the operator's switch: one UDP socket that provisions StunInfo for the
 * operator code, registers with the switch, sends SIP-like text requests (REGISTER, PUBLISH,
 * SUBSCRIBE, MESSAGE, UPDATE, INFO, INVITE, ACK, BYE) and the binary request packets of the
 * signup, directory, history, key and SMS servers, and hands what comes back to
 * MessageProcessor, the call state machine or the request manager. /tmp protocol notes: see the
 * project's protocol description of the switch stub.
 */
public final class SipProvider {
    private static final String TAG = "SIPProvider";

    public static volatile boolean debugLogging = false;
    public static volatile boolean registered = false;
    public static volatile boolean registered2 = false;
    public static volatile CallState callState = CallState.INITIATING;
    public static volatile boolean callInProgress = false;
    public static volatile boolean active = false;
    public static volatile boolean capturing = false;
    public static boolean recordingOfAllCalls = false;
    public static boolean sendSmsForSignup = false;
    public static volatile String balance = "";
    public static volatile String lastCallId = "";
    public static volatile int activeCount = 0;
    public static volatile int voiceGain = 0;
    public static final ConcurrentHashMap<String, Integer> presenceStates = new ConcurrentHashMap<String, Integer>();

    static SipProvider instance;
    public static SipProvider instance2;
    private static StunInfo stunInfo = new StunInfo();
    private static final Random random = new Random();

    final DialerService dialerService;
    private final SharedPreferences prefs;
    public final RequestManager requestManager = new RequestManager();
    public final SmsProvider smsHandler;
    public final FileSender fileSender = new FileSender();
    public final FileSender rtpFileTransfer = fileSender;
    public final TransferAccount account = new TransferAccount();
    /** Signup events and search results, handed to SignupManager (see SignupEvents). */
    public EventSink eventSink;
    private MessageProcessor messageProcessor;
    private final SignupManager signupManager;
    private final InCallRetransmissionThread retransmission;
    private RegistrationThread registrationThread;
    private SubscriptionThread subscriptionThread;
    private ReceiveThread receiveThread;
    private volatile DatagramSocket socket;

    public volatile InetSocketAddress switchAddress;
    public volatile InetSocketAddress autoSignupAddress;
    public volatile InetSocketAddress smsServerAddress;
    public String localHost = "127.0.0.1";
    public int localPort;
    public String userAgent = DialerConstants.dialerServiceName;
    public ByteArray userName = new ByteArray(50), password = new ByteArray(50);
    public ByteArray localTag = new ByteArray(40);
    public String imei = "";
    public volatile boolean connected, connected2, gsmCallActive, paused;
    public volatile int retryCount;
    public double coordinateX, coordinateY;
    public volatile String location = "";
    private final ByteArray registerCallId = new ByteArray(60);
    private final AtomicInteger cseq = new AtomicInteger(1);
    private final ByteArray realm = new ByteArray(50), nonce = new ByteArray(100);
    private volatile long lastReplyTime;
    private volatile boolean running;
    private volatile boolean loginPending;
    private volatile String forwardNumber = "";
    private final HashSet<String> transfers = new HashSet<String>();

    private SipProvider(DialerService service) {
        dialerService = service;
        prefs = service.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        loadStunInfo(service);
        smsHandler = new SmsProvider(this);
        signupManager = new SignupManager(this, service);
        eventSink = new SignupEvents();
        retransmission = new InCallRetransmissionThread(this);
        localTag.append("555");
        appendRandomBranch(localTag);
        registerCallId.append("reg");
        appendRandomBranch(registerCallId);
        appendRandomBranch(registerCallId);
    }

    /** Creates the provider on first use; later calls return the same one. */
    public static synchronized SipProvider getInstance(DialerService service) {
        if (instance == null) {
            instance = new SipProvider(service);
            instance2 = instance;
        }
        return instance;
    }

    /** The operator settings in force (provisioned or loaded from STUN_INFO.txt). */
    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    public final DialerService getDialerService() {
        return dialerService;
    }

    public final Context getContext() {
        return dialerService;
    }

    public final String getUserName() {
        return prefs.getString("username", "");
    }

    // ------------------------------------------------------------------ start / stop

    /** Opens the socket, starts the receive thread and sends the provisioning request (only that, when running). */
    public final synchronized void start() {
        if (running) {
            // a restart of the running provider provisions it again; registration starts on the answer
            requestStunInfo();
            return;
        }
        try {
            socket = new DatagramSocket();
            localPort = socket.getLocalPort();
        } catch (Exception e) {
            Log.e(TAG, "socket", e);
            return;
        }
        running = true;
        imei = DialerUtils.getDeviceIdHash(dialerService);
        updateAddresses();
        localHost = findLocalHost();
        messageProcessor = MessageProcessor.getInstance(dialerService, this);
        messageProcessor.start();
        receiveThread = new ReceiveThread();
        receiveThread.start();
        requestStunInfo();
    }

    public final void startProvider() {
        start();
    }

    public final boolean isRunning() {
        return running;
    }

    /** On hold, or registration waits or was stopped (PauseRegistrationTask): the screen on again resumes it. */
    public final boolean isPaused() {
        return paused || registrationThread == null || registrationThread.isPaused();
    }

    /** Unregisters, stops all threads and closes the socket. */
    public final synchronized void stopProvider() {
        if (!running) {
            return;
        }
        stopRegistration();
        if (registered) {
            sendRegister(0);
        }
        running = false;
        connected = false;
        if (messageProcessor != null) {
            messageProcessor.stopProcessing();
        }
        if (socket != null) {
            socket.close();
        }
        registered = registered2 = false;
    }

    /** Re-opens the socket on a new port (network change) and registers again. */
    public final synchronized void refreshConnection() {
        if (!running) {
            start();
            return;
        }
        DatagramSocket old = socket;
        try {
            socket = new DatagramSocket();
            localPort = socket.getLocalPort();
            localHost = findLocalHost();
        } catch (Exception e) {
            Log.e(TAG, "refreshConnection", e);
            return;
        }
        if (old != null) {
            old.close();
        }
        receiveThread = new ReceiveThread();
        receiveThread.start();
        registered = registered2 = false;
        sendRegister(RegistrationThread.expires == 0 ? 60 : RegistrationThread.expires);
    }

    public final void refresh() {
        refreshConnection();
    }

    public final void restartListening() {
        if (!running) {
            start();
        } else if (receiveThread == null || !receiveThread.isAlive()) {
            receiveThread = new ReceiveThread();
            receiveThread.start();
        }
    }

    // ------------------------------------------------------------------ provisioning

    private void loadStunInfo(Context context) {
        try (FileInputStream in = context.openFileInput("STUN_INFO.txt");
             ObjectInputStream ois = new ObjectInputStream(in)) {
            stunInfo = (StunInfo) ois.readObject();
        } catch (Exception e) {
            stunInfo = new StunInfo();
        }
    }

    private void saveStunInfo() {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(dialerService.openFileOutput("STUN_INFO.txt", 0));
            oos.writeObject(stunInfo);
            oos.close();
        } catch (Exception e) {
            Log.e(TAG, "saveStunInfo", e);
        }
    }

    /** Provisioning request, binary type 200 with attribute 1 = operator code, to the switch. */
    public final void requestStunInfo() {
        InetSocketAddress target = provisioningAddress();
        if (target == null) {
            Log.w(TAG, "no switch address to provision from");
            return;
        }
        byte[] code = dialerService.getOpCode().getBytes(StandardCharsets.UTF_8);
        ByteArray packet = new ByteArray(8 + code.length);
        packet.appendByte(0).appendByte(200).appendByte(0).appendByte(0);
        appendAttribute(packet, 1, code);
        setLength(packet);
        sendTo(packet.getBytes(), target);
    }

    private InetSocketAddress provisioningAddress() {
        String ip = prefs.getString("switch_ip", "0.0.0.0");
        int port = 0;
        try {
            port = Integer.parseInt(prefs.getString("switch_port", "0"));
        } catch (NumberFormatException e) {
            port = 0;
        }
        if (port > 0 && !"0.0.0.0".equals(ip) && ip.length() > 0) {
            return new InetSocketAddress(ip, port);
        }
        return switchAddress;
    }

    /** Applies a provisioning reply (type 201): attribute 3 status, attribute 1 "FIELD=value" lines. */
    private void applyStunInfo(byte[] data, int length) {
        int status = 1;
        String lines = null;
        int index = 4;
        while (index + 4 <= length) {
            int attr = ((data[index] & 0xFF) << 8) | (data[index + 1] & 0xFF);
            int len = ((data[index + 2] & 0xFF) << 8) | (data[index + 3] & 0xFF);
            index += 4;
            if (index + len > length) {
                break;
            }
            if (attr == 3 && len >= 2) {
                status = ((data[index] & 0xFF) << 8) | (data[index + 1] & 0xFF);
            } else if (attr == 1) {
                lines = new String(data, index, len, StandardCharsets.UTF_8);
            }
            index += len;
        }
        if (status != 1 || lines == null) {
            Log.w(TAG, "operator code refused by the switch");
            return;
        }
        StunInfo info = new StunInfo();
        for (String line : lines.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                setStunField(info, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        stunInfo = info;
        saveStunInfo();
        updateAddresses();
        if (info.operatorName.length > 0) {
            dialerService.setOperatorName(info.operatorName.toString());
        }
        dialerService.onStunProcessed();
    }

    private static void setStunField(StunInfo info, String name, String value) {
        try {
            Field field = StunInfo.class.getField(name);
            Class<?> type = field.getType();
            if (type == boolean.class) {
                field.setBoolean(info, "1".equals(value) || "true".equalsIgnoreCase(value));
            } else if (type == int.class) {
                field.setInt(info, value.indexOf('.') > 0 ? ipToInt(value) : Integer.parseInt(value));
            } else if (type == ByteArray.class) {
                field.set(info, new ByteArray(value));
            } else if (type == ArrayList.class) {
                @SuppressWarnings("unchecked")
                ArrayList<String> list = (ArrayList<String>) field.get(info);
                list.clear();
                for (String item : value.split(",")) {
                    if (item.trim().length() > 0) {
                        list.add(item.trim());
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "unknown StunInfo field " + name);
        }
    }

    private static int ipToInt(String ip) {
        String[] parts = ip.split("\\.");
        int value = 0;
        for (String part : parts) {
            value = (value << 8) | (Integer.parseInt(part) & 0xFF);
        }
        return value;
    }

    private static String intToIp(int ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /** Switch from StunInfo when provisioned, else the prefs; the other servers default to it. */
    private void updateAddresses() {
        StunInfo info = stunInfo;
        if (!info.invalidSwitchIpAndPort()) {
            switchAddress = new InetSocketAddress(info.SWITCH_IP.toString(), info.SWITCH_PORT);
        } else {
            switchAddress = provisioningAddress();
        }
        if (!info.isAutoSignupIpInvalid() && info.AUTOSIGNUP_PORT > 0) {
            autoSignupAddress = new InetSocketAddress(info.AUTOSIGNUP_IP.toString(), info.AUTOSIGNUP_PORT);
        } else {
            autoSignupAddress = switchAddress;
        }
        if (info.smsServerIP != 0 && info.smsServerPort > 0) {
            smsServerAddress = new InetSocketAddress(intToIp(info.smsServerIP), info.smsServerPort);
        } else {
            smsServerAddress = switchAddress;
        }
    }

    private String findLocalHost() {
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(switchAddress != null ? switchAddress.getAddress() : InetAddress.getLoopbackAddress(),
                    switchAddress != null ? switchAddress.getPort() : 9);
            String host = probe.getLocalAddress().getHostAddress();
            probe.close();
            if (host != null && !host.equals("0.0.0.0")) {
                return host;
            }
        } catch (Exception e) {
            Log.w(TAG, "local address", e);
        }
        return "127.0.0.1";
    }

    // ------------------------------------------------------------------ raw sending

    public static void appendRandomBranch(ByteArray data) {
        data.append(Integer.toHexString(random.nextInt() & 0x7FFFFFFF));
    }

    /** Appends "host:port" of the switch, the host part of every SIP URI. */
    public static void appendSwitchAddress(ByteArray data) {
        SipProvider p = instance;
        if (p != null && p.switchAddress != null) {
            data.append(p.switchAddress.getAddress() != null ? p.switchAddress.getAddress().getHostAddress()
                    : p.switchAddress.getHostString());
            data.append(':').append(p.switchAddress.getPort());
        } else {
            data.append(stunInfo.SWITCH_IP).append(':').append(stunInfo.SWITCH_PORT);
        }
    }

    /** Sends a text request or reply to the switch. */
    public final void sendRaw(ByteArray data) {
        if (switchAddress != null) {
            sendTo(data.getBytes(), switchAddress);
        }
    }

    /** Sends a prepared binary packet (its address already set) over the signalling socket. */
    public final void sendSignupPacket(DatagramPacket packet) {
        DatagramSocket s = socket;
        if (s == null || s.isClosed()) {
            return;
        }
        try {
            if (packet.getAddress() == null) {
                packet.setSocketAddress(autoSignupAddress);
            }
            s.send(packet);
        } catch (Exception e) {
            Log.e(TAG, "sendSignupPacket", e);
        }
    }

    /** Sends an SMS server packet (SmsProvider builds it). */
    public final void sendToSmsServer(ByteArray data) {
        if (smsServerAddress != null) {
            sendTo(data.getBytes(), smsServerAddress);
        }
    }

    private void sendTo(byte[] data, InetSocketAddress target) {
        DatagramSocket s = socket;
        if (s == null || s.isClosed() || target == null) {
            return;
        }
        try {
            if (debugLogging) {
                Log.d(TAG, "send " + data.length + " bytes to " + target);
            }
            s.send(new DatagramPacket(data, data.length, target));
        } catch (Exception e) {
            Log.e(TAG, "send", e);
        }
    }

    private static void appendAttribute(ByteArray packet, int type, byte[] value) {
        packet.appendByte(type >> 8).appendByte(type).appendByte(value.length >> 8).appendByte(value.length);
        packet.append(value);
    }

    private static void setLength(ByteArray packet) {
        int body = packet.length - 4;
        packet.arr[packet.offset + 2] = (byte) (body >> 8);
        packet.arr[packet.offset + 3] = (byte) body;
    }

    // ------------------------------------------------------------------ SIP text helpers

    private ByteArray startRequest(String method, String user, String branch) {
        ByteArray b = new ByteArray(1500);
        b.append(method).append(" sip:");
        if (user != null) {
            b.append(user).append('@');
        }
        appendSwitchAddress(b);
        b.append(" SIP/2.0\r\n");
        b.append("Via: SIP/2.0/UDP ").append(localHost).append(':').append(localPort).append(";rport;branch=");
        if (branch != null) {
            b.append(branch);
        } else {
            b.append("z9hG4bK");
            appendRandomBranch(b);
        }
        b.append("\r\n");
        return b;
    }

    private void appendFromTo(ByteArray b, String to, String toTag) {
        b.append("From: <sip:").append(getUserName()).append('@');
        appendSwitchAddress(b);
        b.append(">;tag=").append(localTag).append("\r\n");
        b.append("To: <sip:").append(to).append('@');
        appendSwitchAddress(b);
        b.append('>');
        if (toTag != null && toTag.length() > 0) {
            b.append(";tag=").append(toTag);
        }
        b.append("\r\n");
    }

    /** A reply without a body, ended as every request is (Content-Length and the blank line). */
    private void sendReply(ByteArray request, String status, String toTag) {
        ByteArray b = reply(request, status, toTag);
        finish(b, null, null);
        sendRaw(b);
    }

    private static void finish(ByteArray b, String contentType, ByteArray body) {
        b.append("Max-Forwards: 70\r\n");
        if (body != null && body.length > 0) {
            b.append("Content-Type: ").append(contentType).append("\r\n");
            b.append("Content-Length: ").append(body.length).append("\r\n\r\n");
            b.append(body);
        } else {
            b.append("Content-Length: 0\r\n\r\n");
        }
    }

    private static String header(ByteArray packet, String name) {
        ByteArray out = new ByteArray(200);
        if (!packet.getStrValueUptoSlashR("\n" + name + ": ", out, 1000)) {
            return null;
        }
        return out.toString().trim();
    }

    private static String bodyOf(ByteArray packet) {
        int index = packet.iTelStrstr("\r\n\r\n");
        if (index < 0) {
            return "";
        }
        return new String(packet.arr, packet.offset + index + 4, packet.length - index - 4, StandardCharsets.UTF_8);
    }

    /** The user part of "<sip:user@host>;tag=x". */
    private static String userOf(String value) {
        if (value == null) {
            return "";
        }
        int start = value.indexOf("sip:");
        if (start < 0) {
            return value;
        }
        int end = value.indexOf('@', start);
        return end < 0 ? value.substring(start + 4) : value.substring(start + 4, end);
    }

    private static String tagOf(String value) {
        if (value == null) {
            return "";
        }
        int index = value.indexOf("tag=");
        if (index < 0) {
            return "";
        }
        String tag = value.substring(index + 4);
        int end = tag.indexOf(';');
        return end < 0 ? tag : tag.substring(0, end);
    }

    /** Copies Via, From, To, Call-ID and CSeq of a request into a reply with the given status. */
    private ByteArray reply(ByteArray request, String status, String toTag) {
        ByteArray b = new ByteArray(1500);
        b.append("SIP/2.0 ").append(status).append("\r\n");
        String[] names = {"Via", "From", "To", "Call-ID", "CSeq", "X-GroupID"};
        for (String name : names) {
            String value = header(request, name);
            if (value == null) {
                continue;
            }
            b.append(name).append(": ").append(value);
            if (name.equals("To") && toTag != null && value.indexOf("tag=") < 0) {
                b.append(";tag=").append(toTag);
            }
            b.append("\r\n");
        }
        return b;
    }

    // ------------------------------------------------------------------ registration

    /** Sends REGISTER with the given expiry (0 unregisters), with digest credentials once challenged. */
    public final synchronized void sendRegister(int expires) {
        String user = getUserName();
        String password = prefs.getString("password", "");
        if (user.length() == 0 || switchAddress == null) {
            return;
        }
        ByteArray b = startRequest("REGISTER", null, null);
        b.append("From: <sip:").append(user).append('@');
        appendSwitchAddress(b);
        b.append(">;tag=").append(localTag).append("\r\n");
        b.append("To: <sip:").append(user).append('@');
        appendSwitchAddress(b);
        b.append(">\r\n");
        b.append("Call-ID: ").append(registerCallId).append("\r\n");
        b.append("CSeq: ").append(nextCseq()).append(" REGISTER\r\n");
        b.append("Contact: <sip:").append(user).append('@').append(localHost).append(':').append(localPort).append(">\r\n");
        b.append("Expires: ").append(expires).append("\r\n");
        b.append("User-Agent: ").append(userAgent).append("\r\n");
        b.append("X-iTelIMEI: ").append(imei).append("\r\n");
        if (nonce.length > 0) {
            ByteArray input = new ByteArray(200);
            input.append(nonce).append(user).append(password);
            ByteArray digest = new ByteArray(64);
            HexDigest.appendDigestHex(digest, input);
            b.append("Authorization: Digest username=\"").append(user).append("\", realm=\"").append(realm)
                    .append("\", nonce=\"").append(nonce).append("\", response=\"").append(digest).append("\"\r\n");
        }
        finish(b, null, null);
        retryCount++;
        sendRaw(b);
    }

    private void handleRegisterResponse(int code, ByteArray packet) {
        lastReplyTime = System.currentTimeMillis();
        if (code == 401 || code == 407) {
            String auth = header(packet, code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
            String newNonce = quoted(auth, "nonce");
            boolean stale = newNonce.equals(nonce.toString());
            realm.reset();
            realm.append(quoted(auth, "realm"));
            nonce.reset();
            nonce.append(newNonce);
            if (!stale) {
                String expires = header(packet, "Expires");
                sendRegister(expires == null ? RegistrationThread.expires : Integer.parseInt(expires));
            }
        } else if (code == 200) {
            retryCount = 0;
            String expires = header(packet, "Expires");
            boolean on = expires == null || !expires.equals("0");
            boolean changed = registered != on;
            registered = on;
            registered2 = on;
            connected2 = on;
            String b = header(packet, "X-Balance");
            if (b != null) {
                balance = b;
                dialerService.updateBalance(b);
            }
            if (on && loginPending) {
                loginPending = false;
                dialerService.sendSignupStatus("success");
            }
            if (changed) {
                dialerService.updateRegistrationImage(on);
                if (on) {
                    startSubscriptions();
                    if (messageProcessor != null) {
                        messageProcessor.start();
                    }
                    // secret messages to this user decrypt with its own keys, fetched once
                    if (getStunInfo().e2eSupport > 0) {
                        E2ESessionState.useOwnKeys(DataHelper.getInstance(dialerService).getBuddyKeys(dialerService.getUsername()));
                        E2ERequestSender.requestBuddyNonceIfMissing(dialerService, dialerService.getUsername());
                    }
                }
            }
        } else if (code >= 400) {
            retryCount = 0;
            registered = registered2 = false;
            dialerService.updateRegistrationImage(false);
            dialerService.onSipErrorCode(code);
            if (loginPending) {
                loginPending = false;
                dialerService.sendSignupStatus("failed");
            }
        }
    }

    private static String quoted(String header, String key) {
        if (header == null) {
            return "";
        }
        int index = header.indexOf(key + "=\"");
        if (index < 0) {
            return "";
        }
        int start = index + key.length() + 2;
        int end = header.indexOf('"', start);
        return end < 0 ? header.substring(start) : header.substring(start, end);
    }

    /** Starts (or resumes) the periodic REGISTER thread. */
    public final synchronized void startRegistration() {
        if (!running) {
            start();
        }
        if (registrationThread == null || !registrationThread.isAlive()) {
            registrationThread = new RegistrationThread(this, getUserName());
            registrationThread.start();
        } else {
            registrationThread.resumeRegistration();
        }
    }

    /** Push wake-up: a fresh registration thread that sends at once. */
    public final synchronized void startRegistrationNow() {
        if (registrationThread != null) {
            registrationThread.delayStartRegistration();
        }
        startRegistration();
    }

    public final void resumeRegistration() {
        paused = false;
        if (registrationThread != null) {
            registrationThread.resumeRegistration();
        } else {
            startRegistration();
        }
    }

    public final synchronized void stopRegistration() {
        if (registrationThread != null) {
            registrationThread.stopRegistration();
            registrationThread = null;
        }
        if (subscriptionThread != null) {
            subscriptionThread.stopSubscriptions();
            subscriptionThread = null;
        }
    }

    /** Credentials from the caller; the next REGISTER uses them. */
    public final void login(String user, String password, String domain, String proxyAddress) {
        prefs.edit().putString("username", user).putString("password", password).commit();
        nonce.reset();
        new Thread(new LoginTask(this)).start();
    }

    /** Login with the username and TEMP_PIN the login screen stored; the REGISTER answer reports it. */
    public final void sendLoginRequest() {
        loginPending = true;
        login(getUserName(), dialerService.getTempPin(), prefs.getString("domain", ""), null);
    }

    public final boolean isRegistered() {
        return registered;
    }

    /** The switch answered within the last 90 s. */
    public final boolean isRegistrarAlive() {
        return System.currentTimeMillis() - lastReplyTime < 90000;
    }

    public final boolean isRegistrationActive() {
        return registrationThread != null && registrationThread.isActive();
    }

    /** A NAT keep-alive: a bare CRLF pair to the switch. */
    public final void sendKeepAlivePing() {
        sendRaw(new ByteArray("\r\n\r\n"));
    }

    /** PUBLISH of the presence status: body "status;note". */
    public final void publishStatus(String status, String note) {
        if (switchAddress == null || getUserName().length() == 0) {
            return;
        }
        ByteArray b = startRequest("PUBLISH", getUserName(), null);
        appendFromTo(b, getUserName(), null);
        b.append("Call-ID: pub");
        appendRandomBranch(b);
        b.append("\r\nCSeq: ").append(nextCseq()).append(" PUBLISH\r\n");
        b.append("Event: presence\r\n");
        finish(b, "text/plain", new ByteArray((status == null ? "" : status) + ";" + (note == null ? "" : note)));
        sendRaw(b);
    }

    /** The next CSeq number of a request; requests are built on several threads. */
    private int nextCseq() {
        return cseq.getAndIncrement();
    }

    /** Announces going offline. */
    public final void sendClosedStatus() {
        publishStatus("offline", "");
    }

    // ------------------------------------------------------------------ presence

    private synchronized void startSubscriptions() {
        if (subscriptionThread == null || !subscriptionThread.isAlive()) {
            subscriptionThread = new SubscriptionThread(this);
            subscriptionThread.start();
        }
    }

    /** SUBSCRIBE for presence; type 1 removes (Expires: 0); seq is echoed in CSeq. */
    public final void sendSubscribe(String body, int type, int seq) {
        ByteArray b = startRequest("SUBSCRIBE", getUserName(), null);
        appendFromTo(b, getUserName(), null);
        b.append("Call-ID: sub");
        appendRandomBranch(b);
        b.append("\r\nCSeq: ").append(seq).append(" SUBSCRIBE\r\n");
        b.append("Event: presence\r\n");
        b.append("Expires: ").append(type == 1 ? 0 : 3600).append("\r\n");
        finish(b, "text/plain", new ByteArray(body));
        sendRaw(b);
    }

    /** Remembers the subscribed contacts for the next start. */
    public final void saveLastContact() {
        if (DialerService.subscribedContacts != null) {
            StringBuilder s = new StringBuilder();
            for (String c : DialerService.subscribedContacts) {
                s.append(c).append(',');
            }
            prefs.edit().putString("last_subscribed_contacts", s.toString()).apply();
        }
    }

    /** A buddy-list change: subscribe to the given dialog ("*" = all contacts) again. */
    public final void forwardToHandler(String dialog) {
        sendSubscribe(dialog, 0, nextCseq());
    }

    private void handleNotify(ByteArray packet) {
        // body "user;status;note"; status 1 = available, 4 = offline
        for (String line : bodyOf(packet).split("\n")) {
            String[] parts = line.trim().split(";");
            if (parts.length >= 2) {
                int status;
                try {
                    status = Integer.parseInt(parts[1].trim());
                } catch (NumberFormatException e) {
                    status = "offline".equals(parts[1].trim()) ? 4 : 1;
                }
                DataHelper.getInstance(dialerService).updatePresence(parts[0].trim(), status);
                presenceStates.put(parts[0].trim(), status);
            }
        }
        sendReply(packet, "200 OK", null);
    }

    // ------------------------------------------------------------------ instant messages

    public final void sendMessage(String to, String body, boolean isGroup, long burnTime, int isE2E) {
        messageProcessor.sendMessage(to, body, isGroup, null, burnTime, isE2E, 0, null, "", "", "");
    }

    public final void sendBurnMessage(String to, String body, long burnTime, int isE2E) {
        messageProcessor.sendMessage(to, body, false, null, burnTime, isE2E, 0, null, "", "", "");
    }

    public final void sendAttachmentMessage(String to, String body, boolean isGroup, String filePath, int isE2E,
                                            ByteArray orgMsg, String msgOriginator, String qcid, String mimeType) {
        messageProcessor.sendMessage(to, body, isGroup, filePath, 0L, isE2E, 0, orgMsg, msgOriginator, qcid, mimeType);
    }

    public final void editMessage(String to, String body, String callId, int editCount, long timestamp,
                                  boolean isGroup, int isE2E, String filePath) {
        messageProcessor.sendEditMessage(to, body, callId, timestamp, editCount, isGroup, isE2E, filePath);
    }

    public final void sendFutureMessage(String to, String body, long futureTime, boolean isGroup, short forgt,
                                        long burnTime, int isE2E) {
        messageProcessor.sendFutureMessage(to, body, futureTime, isGroup, forgt, burnTime, isE2E);
    }

    public final void updateFutureMessage(String to, String body, String callId, long futureTime, long oldTime,
                                          int editCount, boolean isGroup, long timestamp, int isE2E) {
        messageProcessor.sendFutureEditMessage(to, body, callId, futureTime, oldTime, editCount, isGroup, (short) 1, isE2E);
    }

    public final void sendFile(String to, String body, boolean isGroup, String filePath, long burnTime, int sendType) {
        messageProcessor.sendMessage(to, body, isGroup, filePath, burnTime, 0, 0, null, "", "", "");
    }

    public final void sendReplyFile(String to, String body, boolean isGroup, String filePath, int sendType,
                                    ByteArray orgMsg, String msgOriginator, String qcid, String mimeType) {
        messageProcessor.sendMessage(to, body, isGroup, filePath, 0L, 0, 0, orgMsg, msgOriginator, qcid, mimeType);
    }

    public final void sendScheduledFile(String to, String body, long futureTime, boolean isGroup, String filePath, int sendType) {
        messageProcessor.sendFutureFileMessage(to, body, futureTime, isGroup, filePath, 0);
    }

    /** Resends a file message under its first call-ID as an edit with the retry count. */
    public final void sendRetryFile(String to, String body, String filePath, int retryCount, long timestamp,
                                    boolean isGroup, String reference, String callId) {
        messageProcessor.sendEditMessage(to, body, callId, timestamp, -1, isGroup, 0, filePath);
    }

    public final void sendImSeen(String from, String messageId, boolean isGroup) {
        messageProcessor.createStatusMessage(from, messageId, isGroup, MessageType.IM_SEEN_SEND, MessageStatus.IM_SEND_SEEN);
    }

    /** Delivery acknowledgement of a received message. */
    public final void sendAck(String from, String callId, boolean isGroup, int e2e, int unused) {
        messageProcessor.createStatusMessage(from, callId, isGroup, MessageType.IM_ACK_SEND, MessageStatus.IM_RECV);
    }

    /**
     * A new group of the user and members (";"-joined) under a fresh id; the SUBSCRIBE leaves the
     * first member (the user) out of X-Members, and its 200 OK stores the group (updateGroup).
     */
    public final void createGroup(String members, String groupName, String groupType, int e2e, boolean isTask) {
        messageProcessor.createGroupMessage(getUserName(), groupName, getUserName() + "g" + System.currentTimeMillis(),
                getUserName() + ";" + members, groupType, e2e, MessageStatus.IM_GROUP_CREATE, MessageType.IM_GROUP_SUBSCRIBE_SEND, isTask);
    }

    public final void changeGroupName(String groupId, String newName, String members, int e2e) {
        messageProcessor.createGroupMessage(getUserName(), newName, groupId, members, "", e2e,
                MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE, MessageType.IM_GROUP_UPDATE_SEND, false);
    }

    public final void addGroupMember(String groupId, String members, String groupName, int e2e) {
        messageProcessor.createGroupMessage(getUserName(), groupName, groupId, members, "", e2e,
                MessageStatus.IM_GROUP_UPDATE_ADD, MessageType.IM_GROUP_UPDATE_SEND, false);
    }

    public final void removeGroupMember(String groupId, String members, String groupName, int e2e) {
        messageProcessor.createGroupMessage(getUserName(), groupName, groupId, members, "", e2e,
                MessageStatus.IM_GROUP_UPDATE_REMOVE, MessageType.IM_GROUP_UPDATE_SEND, false);
    }

    /** Group picture/name change announced to the members. */
    public final void sendGroupInfoUpdate(String groupId, String nameAndPicture, String groupType, int sendType) {
        messageProcessor.createGroupMessage(getUserName(), nameAndPicture, groupId, "", groupType, 0,
                MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE, MessageType.IM_GROUP_UPDATE_SEND, false);
    }

    /** INFO asking the switch for a group's name and members. */
    public final void sendGroupInfoQuery(String groupId, int e2e) {
        messageProcessor.createGroupMessage(getUserName(), "", groupId, "", "", e2e,
                MessageStatus.IM_GROUP_QUERY, MessageType.IM_GROUP_INFO_SEND, false);
    }

    /** Re-joins a group that a message arrived for but that the phone does not know. */
    public final void registerGroup(String groupId, int e2e) {
        sendGroupInfoQuery(groupId, e2e);
    }

    /** Outgoing message recorded (MessageProcessor.dispatchMessage). */
    public final void handleSentMessage(Message message) {
        dialerService.handleSentMessage(message);
    }

    /** Incoming message (IM_RECEIVE). */
    public final void handleIncomingMessage(String callId, Message message) {
        dialerService.handleIncomingMessage(callId, message);
    }

    /** Group subject changed. */
    public final void handleGroupRename(Message message) {
        dialerService.handleGroupRename(message);
    }

    /** Group picture that comes with a subject change. */
    public final void handleGroupProfileUpdate(Message message, boolean fromGroupName) {
        dialerService.handleGroupProfileUpdate(message, fromGroupName);
    }

    /** A member left the group. */
    public final void handleGroupRemoved(Message message) {
        dialerService.handleGroupRemoved(message);
    }

    /** Members added. */
    public final void handleGroupMembersAdded(Message message) {
        dialerService.handleGroupMembersAdded(message);
    }

    /** Members removed. */
    public final void handleGroupMembersRemoved(Message message) {
        dialerService.handleGroupMembersRemoved(message);
    }

    public final void updateGroup(String from, String callId, String groupId, String groupName, String members,
                                  int groupStatus, String groupType, String pictureName, int e2e, long timestamp,
                                  boolean isTask) {
        dialerService.onGroupCreated(from, callId, groupId, groupName, members, groupStatus, groupType, pictureName,
                e2e, timestamp, isTask);
    }

    public final void sendGroupMembers(String groupId, String groupName, String members, String creator,
                                       boolean isSelf, String groupType, String pictureName, int e2e) {
        int type = 0;
        try {
            type = Integer.parseInt(groupType);
        } catch (Exception e) {
            type = 0;
        }
        dialerService.onGroupUpdated(groupId, groupName, members, creator, type, isSelf ? 1 : 0, "", pictureName, e2e);
    }

    /** Delivery status of a sent message: 100 trying, 200 delivered, 404 not found. */
    public static void dispatchDialerCall(String callId, short status, boolean isGroup, int editCount) {
        DialerService.updateStatus(callId, status, isGroup, editCount);
    }

    // ------------------------------------------------------------------ calls

    public static boolean isVideoCall(String callId) {
        return SessionRegistry.getCallType(callId) == 1;
    }

    private Session session(String callId) {
        return SessionRegistry.getOrCreate(this).getOrCreateSession(callId);
    }

    /** INVITE with an SDP offer; number is the dialled target, callType 1 = video. */
    public final void makeCall(String callId, ByteArray number, boolean secure, int callType) {
        Session s = session(callId);
        s.media.callType = callType;
        s.contactHost.reset();
        s.contactHost.append(number);
        // the call screen names the peer by the session's reasonPhrase
        s.reasonPhrase.copy(number);
        s.fromTag.reset();
        s.fromTag.append(localTag);
        callState = CallState.INVITE;
        s.callState = CallState.INVITE;
        callInProgress = true;
        active = true;
        lastCallId = callId;
        ByteArray invite = buildInvite(s, number.toString(), secure);
        retransmission.schedule(callId, invite, InCallRetransmissionThread.State.INVITE);
        sendRaw(invite);
    }

    private ByteArray buildInvite(Session s, String to, boolean secure) {
        s.branch.reset();
        s.branch.append("z9hG4bK");
        appendRandomBranch(s.branch);
        ByteArray b = startRequest("INVITE", to, s.branch.toString());
        appendFromTo(b, to, null);
        b.append("Call-ID: ").append(s.callId).append("\r\n");
        b.append("CSeq: 1 INVITE\r\n");
        b.append("Contact: <sip:").append(getUserName()).append('@').append(localHost).append(':').append(localPort).append(">\r\n");
        b.append("User-Agent: ").append(userAgent).append("\r\n");
        if (secure) {
            b.append("X-iTelInfo: secure=1\r\n");
        }
        ByteArray sdp = new ByteArray(800);
        s.media.writeSdp(sdp, false, false);
        finish(b, "application/sdp", sdp);
        return b;
    }

    /** Re-sends an INVITE payload (the flag/priority INVITEs of the service helpers). */
    public final void invite(String target, ByteArray payload, boolean flag, int priority) {
        sendInvite(target, payload);
    }

    /** An INVITE carrying a text payload instead of an SDP. */
    public final void sendInvite(String target, ByteArray payload) {
        ByteArray b = startRequest("INVITE", target, null);
        appendFromTo(b, target, null);
        b.append("Call-ID: inv");
        appendRandomBranch(b);
        b.append("\r\nCSeq: 1 INVITE\r\n");
        finish(b, "text/plain", payload);
        sendRaw(b);
    }

    /** Answers an incoming call with 200 OK and the local SDP. */
    public final void performCallAction(String callId) {
        Session s = SessionRegistry.getOrCreate(this).findSession(callId);
        if (s == null || s.receiveBuffer.length == 0) {
            return;
        }
        ByteArray b = reply(s.receiveBuffer, "200 OK", s.toTag.toString());
        b.append("Contact: <sip:").append(getUserName()).append('@').append(localHost).append(':').append(localPort).append(">\r\n");
        ByteArray sdp = new ByteArray(800);
        s.media.writeSdp(sdp, false, false);
        finish(b, "application/sdp", sdp);
        retransmission.schedule(callId, b, InCallRetransmissionThread.State.ACCEPT);
        sendRaw(b);
        s.answered = true;
        connectMedia(s);
    }

    public final void registerCall(String callId, String number, String tag, boolean video, int type) {
        Session s = session(callId);
        s.media.callType = video ? 1 : type;
        s.fromTag.reset();
        s.fromTag.append(tag);
    }

    /** Hangs up: CANCEL before an answer, BYE after; an incoming call not yet answered is declined (603). */
    public final void endCall(String callId) {
        Session s = SessionRegistry.getOrCreate(this).findSession(callId);
        if (s == null) {
            return;
        }
        boolean answered = s.callState == CallState._200_OK || s.answered;
        if (s.incoming && !answered) {
            // an incoming call declined before it was answered gets a final answer to its INVITE
            sendReply(s.receiveBuffer, "603 Decline", s.toTag.toString());
            closeSession(s);
            return;
        }
        String to = s.contactHost.toString();
        ByteArray b = startRequest(answered ? "BYE" : "CANCEL", to, answered ? null : s.branch.toString());
        appendFromTo(b, to, s.toTag.toString());
        b.append("Call-ID: ").append(s.callId).append("\r\n");
        b.append("CSeq: 2 ").append(answered ? "BYE" : "CANCEL").append("\r\n");
        finish(b, null, null);
        retransmission.cancel(callId);
        retransmission.schedule(callId, b, InCallRetransmissionThread.State.DISCONNECT);
        sendRaw(b);
        closeSession(s);
    }

    /** Called by the retransmission thread when an INVITE was never answered. */
    public final void cancelCall(String callId) {
        endCall(callId);
    }

    public final void stopCall() {
        for (String id : new ArrayList<String>(SessionRegistry.getOrCreate(this).getSessionIds())) {
            endCall(id);
        }
    }

    public final void setMute(boolean mute) {
        com.elvalio.itelmobiledialer.media.MediaState.muted = mute;
    }

    /** RFC 2833 style DTMF as INFO requests (one per digit). */
    public final void sendDtmf(String callId, String digits, String tone, int duration) {
        Session s = SessionRegistry.getOrCreate(this).findSession(callId);
        if (s == null || digits == null) {
            return;
        }
        for (int i = 0; i < digits.length(); i++) {
            String to = s.contactHost.toString();
            ByteArray b = startRequest("INFO", to, null);
            appendFromTo(b, to, s.toTag.toString());
            b.append("Call-ID: ").append(s.callId).append("\r\n");
            b.append("CSeq: ").append(nextCseq()).append(" INFO\r\n");
            finish(b, "application/dtmf-relay", new ByteArray("Signal=" + digits.charAt(i) + "\r\nDuration=" + duration + "\r\n"));
            sendRaw(b);
        }
    }

    /** REFER that joins the second call into the first. */
    public final void mergeCalls(Session s, Session other) {
        if (s == null || other == null) {
            return;
        }
        String first = s.callId.toString();
        String second = other.callId.toString();
        String to = s.contactHost.toString();
        ByteArray b = startRequest("REFER", to, null);
        appendFromTo(b, to, s.toTag.toString());
        b.append("Call-ID: ").append(s.callId).append("\r\n");
        b.append("CSeq: ").append(nextCseq()).append(" REFER\r\n");
        b.append("Refer-To: <sip:").append(second).append(">\r\n");
        finish(b, null, null);
        retransmission.schedule(first + "-refer", b, InCallRetransmissionThread.State.REFER);
        sendRaw(b);
    }

    /** Call-ID keyed MESSAGE inside a call (location, candidates, video status). */
    public final void sendMessage(String callId, ByteArray payload) {
        Session s = SessionRegistry.getOrCreate(this).findSession(callId);
        String to = s != null ? s.contactHost.toString() : callId;
        ByteArray b = startRequest("INFO", to, null);
        appendFromTo(b, to, s != null ? s.toTag.toString() : null);
        b.append("Call-ID: ").append(s != null ? s.callId.toString() : callId).append("\r\n");
        b.append("CSeq: ").append(nextCseq()).append(" INFO\r\n");
        finish(b, "text/plain", payload);
        sendRaw(b);
    }

    /** A signalling line without a call (the switch relays it by its To user). */
    public final void sendMessage(ByteArray payload) {
        ByteArray b = startRequest("INFO", getUserName(), null);
        appendFromTo(b, getUserName(), null);
        b.append("Call-ID: info");
        appendRandomBranch(b);
        b.append("\r\nCSeq: ").append(nextCseq()).append(" INFO\r\n");
        finish(b, "text/plain", payload);
        sendRaw(b);
    }

    public final void sendMessages(String callId, String[] recipients, boolean isGroup) {
        if (recipients == null) {
            return;
        }
        for (String to : recipients) {
            ByteArray b = startRequest("INFO", to, null);
            appendFromTo(b, to, null);
            b.append("Call-ID: ").append(callId).append("\r\n");
            b.append("CSeq: ").append(nextCseq()).append(" INFO\r\n");
            finish(b, null, null);
            sendRaw(b);
        }
    }

    public final void startCallRecording() {
        capturing = true;
    }

    public static void stopCapture() {
        capturing = false;
    }

    /** Balance query: INFO with "Event: balance"; the reply carries X-Balance. */
    public final void queryBalance() {
        ByteArray b = startRequest("INFO", getUserName(), null);
        appendFromTo(b, getUserName(), null);
        b.append("Call-ID: bal");
        appendRandomBranch(b);
        b.append("\r\nCSeq: ").append(nextCseq()).append(" INFO\r\n");
        b.append("Event: balance\r\n");
        finish(b, null, null);
        sendRaw(b);
    }

    /** SmsProvider asks for the balance shown after an SMS. */
    public final void sendBalance() {
        queryBalance();
    }

    private void connectMedia(Session s) {
        callState = CallState._200_OK;
        if (s.connectedAt == 0) {
            s.connectedAt = System.currentTimeMillis();
            startDurationTicker(s);
        }
        s.callState = CallState._200_OK;
        active = true;
        callInProgress = true;
        // "Record all calls" (the setting, as Settings last stored it) records each call from its start
        if (prefs.getBoolean("recording_of_all_calls", false)) capturing = true;
        String sdp = s.remoteSdp == null ? "" : s.remoteSdp.toString();
        String host = null;
        int port = 0, videoPort = 0;
        for (String line : sdp.split("\r\n")) {
            if (line.startsWith("c=IN IP4 ")) {
                host = line.substring(9).trim();
            } else if (line.startsWith("m=audio ")) {
                try {
                    port = Integer.parseInt(line.substring(8).split(" ")[0]);
                } catch (NumberFormatException e) {
                    port = 0;
                }
            } else if (line.startsWith("m=video ")) {
                try {
                    videoPort = Integer.parseInt(line.substring(8).split(" ")[0]);
                } catch (NumberFormatException e) {
                    videoPort = 0;
                }
            }
        }
        if (s.media.callType == 1 && host != null && videoPort > 0) {
            // the video RTP socket the packetizer sends from and the session controller reads
            try {
                RtpSession.sharedSocket = new DatagramSocket(s.media.videoPort);
                RtpSession.defaultAddress = new InetSocketAddress(host, videoPort);
                new Thread(new DummyVideoSender(this, RtpSession.defaultAddress, RtpSession.sharedSocket)).start();
            } catch (IOException e) {
                Log.e("SIPProvider", "video socket", e);
            }
            if (!s.incoming) {
                dialerService.sendVideoAccept(264);
            }
        }
        if (host != null && port > 0) {
            s.media.remoteRtpAddress = new InetSocketAddress(host, port);
            s.media.keepAliveTargets.add(s.media.remoteRtpAddress);
            s.sessionAddress = s.media.remoteRtpAddress;
        }
        // ReceiverThread hands packets to the player only while the session is not marked active and
        // the provider is not marked connected, so neither flag is set for a call; the ringback that a
        // 180 started (its flag, recording) ends as the call connects
        s.media.recording = false;
        if (s.media.receiver != null) {
            s.media.receiver.resumeReceiving(s.media.socket);
        }
        if (s.media.sender != null) {
            s.media.sender.start();
        }
        // "Connected" turns an answered incoming screen into the in-call controls
        dialerService.onDisplayStatus(s.callId.toString(), dialerService.getStatusText(4));
        dialerService.onCallConnected(null, s.callId.toString());
    }

    /** Shows the connected call's duration on the call screen once a second until it closes. */
    private void startDurationTicker(final Session s) {
        new Thread("CallDuration") {
            @Override
            public void run() {
                while (!s.closed) {
                    dialerService.onDisplayDuration(s.callId.toString(),
                            DialerUtils.formatDuration(System.currentTimeMillis() - s.connectedAt).toString());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    private void closeSession(Session s) {
        if (!s.closed) {
            // a recording ends with the last call
            if (SessionRegistry.getOrCreate(this).getSessions().size() == 1) capturing = false;
            logCall(s);
        }
        s.closed = true;
        s.media.setActive(false);
        s.media.shutdown();
        if (s.media.callType == 1 && RtpSession.sharedSocket != null) {
            RtpSession.sharedSocket.close();
            RtpSession.sharedSocket = null;
        }
        SessionRegistry.getOrCreate(this).removeSession(s.callId.toString());
        dialerService.onCallFinishedRemoveView(s.callId.toString());
        // a call that ends beside another (an add-call refused busy) leaves the other's screen open
        if (SessionRegistry.getOrCreate(this).getSessions().isEmpty()) {
            callState = CallState.READY;
            callInProgress = false;
            active = false;
            dialerService.onCallFinished();
        }
    }

    /**
     * Writes the finished call to the call log (type 0 outgoing, 1 incoming, 2 missed), with the
     * audio captured while recording was on, in one or several stretches; a missed call is also notified.
     */
    private void logCall(Session s) {
        String number = s.contactHost.toString();
        long now = System.currentTimeMillis();
        long duration = s.connectedAt > 0 ? now - s.connectedAt : 0;
        int type = !s.incoming ? 0 : s.connectedAt > 0 ? 1 : 2;
        // the recorded blocks belong to a call that connected, not to one refused beside it
        String recording = s.connectedAt > 0 ? saveRecording(s.callId.toString()) : "";
        DataHelper.getInstance(dialerService).addCallLog(number, type, now - duration, duration, s.media.callType == 1, recording);
        if (type == 2) {
            NotificationHelper.getInstance(dialerService).showMissedCallNotification(number);
        }
        if (recording.length() > 0) {
            // RootActivity mails it when the settings say so
            Intent sent = new Intent("CALL_RECORDING_SEND_ACTION");
            sent.putExtra("recorded_file", new File(recording));
            sent.putExtra("recorded_file_path", recording);
            LocalBroadcastManager.getInstance(dialerService).sendBroadcast(sent);
            dialerService.uploadCallRecording(recording);
        }
    }

    /** Saves the captured 8 kHz 16-bit mono blocks as a WAV file; "" when nothing was captured. */
    private String saveRecording(String callId) {
        if (MediaDataPlayer.recordedBlocks.isEmpty()) {
            return "";
        }
        int samples = 0;
        for (short[] block : MediaDataPlayer.recordedBlocks) {
            samples += block.length;
        }
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (short[] block : MediaDataPlayer.recordedBlocks) {
            for (short sample : block) {
                wav.putShort(sample);
            }
        }
        MediaDataPlayer.recordedBlocks.clear();
        File file = new File(dialerService.getFilesDir(), "recordings/" + callId.replaceAll("[^\\w.-]", "_") + ".wav");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }

    private void handleCallResponse(int code, String callId, ByteArray packet) {
        String method = header(packet, "CSeq");
        if (method != null && (method.endsWith("BYE") || method.endsWith("CANCEL"))) {
            retransmission.cancel(callId);
            return;
        }
        Session s = SessionRegistry.getOrCreate(this).findSession(callId);
        if (s == null) {
            String to = header(packet, "To");
            String from = header(packet, "From");
            if (code >= 300 && method != null && method.endsWith("INVITE") && to != null && from != null) {
                // the final answer to the INVITE of a call already ended (CANCEL) is acknowledged
                String via = header(packet, "Via");
                int at = via == null ? -1 : via.indexOf("branch=");
                ByteArray ack = startRequest("ACK", userOf(to), at < 0 ? null : via.substring(at + 7).split(";")[0]);
                ack.append("From: ").append(from).append("\r\nTo: ").append(to).append("\r\n");
                ack.append("Call-ID: ").append(callId).append("\r\nCSeq: ")
                        .append(method.substring(0, method.indexOf(' ') + 1)).append("ACK\r\n");
                finish(ack, null, null);
                sendRaw(ack);
            }
            return;
        }
        if (code < 200) {
            retransmission.cancel(callId);
            s.callState = s.callState.getCallState(code);
            callState = s.callState;
            dialerService.onDisplayStatus(callId, dialerService.getStatusText(8));
            // the caller hears the ringback tone while the callee rings: ReceiverThread plays it while the flag is set
            if (code == 180 && s.media.receiver != null && !s.media.recording) {
                s.media.recording = true;
                s.media.receiver.resumeReceiving(s.media.socket);
            }
            return;
        }
        retransmission.cancel(callId);
        if (s.callState == CallState._200_OK) {
            // answer to a re-INVITE (audio/video switch): acknowledge and show the new call type
            String to = s.contactHost.toString();
            ByteArray ack = startRequest("ACK", to, null);
            appendFromTo(ack, to, s.toTag.toString());
            String seq = method == null ? "1 " : method.substring(0, method.indexOf(' ') + 1);
            ack.append("Call-ID: ").append(s.callId).append("\r\nCSeq: ").append(seq).append("ACK\r\n");
            finish(ack, null, null);
            sendRaw(ack);
            if (code < 300 && !seq.equals("1 ")) {
                dialerService.sendCallSwitch(s.media.callType == 1);
            }
            return;
        }
        s.toTag.reset();
        s.toTag.append(tagOf(header(packet, "To")));
        // ACK for every final answer to the INVITE
        String to = s.contactHost.toString();
        ByteArray ack = startRequest("ACK", to, s.branch.toString());
        appendFromTo(ack, to, s.toTag.toString());
        ack.append("Call-ID: ").append(s.callId).append("\r\nCSeq: 1 ACK\r\n");
        finish(ack, null, null);
        sendRaw(ack);
        if (code == 200) {
            s.remoteSdp = new ByteArray(bodyOf(packet));
            connectMedia(s);
        } else {
            s.responseCode = code;
            dialerService.onSipErrorCode(code);
            closeSession(s);
        }
    }

    private void handleInvite(ByteArray packet, String callId) {
        Session known = SessionRegistry.getOrCreate(this).findSession(callId);
        if (known != null && known.callState == CallState._200_OK) {
            // re-INVITE of a connected call: the peer switches between audio and video
            known.media.callType = bodyOf(packet).contains("m=video ") ? 1 : 0;
            ByteArray b = reply(packet, "200 OK", null);
            b.append("Contact: <sip:").append(getUserName()).append('@').append(localHost).append(':').append(localPort).append(">\r\n");
            ByteArray sdp = new ByteArray(800);
            known.media.writeSdp(sdp, false, false);
            finish(b, "application/sdp", sdp);
            sendRaw(b);
            dialerService.sendCallSwitch(known.media.callType == 1);
            return;
        }
        Session s = session(callId);
        String from = header(packet, "From");
        s.contactHost.reset();
        s.contactHost.append(userOf(from));
        s.reasonPhrase.copy(s.contactHost);
        s.receiveBuffer.copy(packet);
        s.remoteSdp = new ByteArray(bodyOf(packet));
        if (s.toTag.length == 0) {
            s.toTag.append("777");
            appendRandomBranch(s.toTag);
        }
        String sdp = s.remoteSdp.toString();
        s.media.callType = sdp.contains("m=video ") ? 1 : 0;
        sendReply(packet, "180 Ringing", s.toTag.toString());
        if (s.callState == CallState.INITIATING) {
            s.callState = CallState.INCOMING;
            s.incoming = true;
            callState = CallState.INCOMING;
            callInProgress = true;
            lastCallId = callId;
            if (s.media.callType == 1) {
                dialerService.openVideoCallUi("incoming", userOf(from), callId, "h264");
            } else {
                dialerService.openCallUi("incoming", userOf(from), callId);
            }
        }
    }

    private void handleBye(ByteArray packet, String callId) {
        sendReply(packet, "200 OK", null);
        Session s = SessionRegistry.getOrCreate(this).findSession(callId);
        if (s != null) {
            retransmission.cancel(callId);
            closeSession(s);
        }
    }

    // ------------------------------------------------------------------ in-call and account requests

    private static String newCallId(String prefix) {
        ByteArray id = new ByteArray(40);
        id.append(prefix);
        appendRandomBranch(id);
        return id.toString();
    }

    /** An INFO request with an Event header; the switch relays it by its To user or answers it itself. */
    private void sendInfo(String to, String callId, String toTag, String event, String headers, String body) {
        ByteArray b = startRequest("INFO", to, null);
        appendFromTo(b, to, toTag);
        b.append("Call-ID: ").append(callId).append("\r\n");
        b.append("CSeq: ").append(nextCseq()).append(" INFO\r\n");
        b.append("Event: ").append(event).append("\r\n");
        if (headers != null) {
            b.append(headers);
        }
        finish(b, "text/plain", body == null ? null : new ByteArray(body));
        sendRaw(b);
    }

    /** INFO inside the call callId (to its peer, or to fallbackTo when the call is unknown). */
    private void sendCallInfo(String callId, String fallbackTo, String event, String body) {
        Session s = SessionRegistry.getOrCreate(this).findSession(callId);
        sendInfo(s != null ? s.contactHost.toString() : fallbackTo, callId, s != null ? s.toTag.toString() : null,
                event, null, body);
    }

    /** Asks the switch where this account's calls are forwarded; DialerService.queryCallForwarding shows it. */
    public final void queryCallForwarding() {
        sendInfo(getUserName(), newCallId("fwq"), null, "call-forwarding", "X-Forward-Action: query\r\n", null);
    }

    /** Forwards this account's calls to number; DialerService.addOrChangeCallForwarding confirms it. */
    public final void setCallForwarding(String number) {
        forwardNumber = number == null ? "" : number;
        sendInfo(getUserName(), newCallId("fws"), null, "call-forwarding",
                "X-Forward-Action: set\r\nX-Forward-Number: " + forwardNumber + "\r\n", null);
    }

    public final void disableCallForwarding() {
        sendInfo(getUserName(), newCallId("fwd"), null, "call-forwarding", "X-Forward-Action: disable\r\n", null);
    }

    /** Call rate for number; the answer's X-Rate goes to DialerService.sendRateDuration. */
    public final void requestRateDuration(String number) {
        sendInfo(getUserName(), newCallId("rate"), null, "rate", "X-Number: " + number + "\r\n", null);
    }

    /** Asks the switch to wake (push) number and the other recipients before a message or call. */
    public final void sendWakeup(String number, String[] more, boolean isGroup) {
        sendInfo(number, newCallId("wak"), null, "wakeup", isGroup ? "X-GroupID: " + number + "\r\n" : null, null);
        if (more != null) {
            for (String to : more) {
                sendInfo(to, newCallId("wak"), null, "wakeup", null, null);
            }
        }
    }

    /** Typing indicator to a chat peer or a group (X-GroupID); the peer shows it through DialerService.sendTyping. */
    public final void sendTyping(String user, String to, boolean isGroup, int e2e) {
        sendInfo(to, newCallId("typ"), null, "typing",
                (isGroup ? "X-GroupID: " + to + "\r\n" : "") + "X-E2E: " + e2e + "\r\n", null);
    }

    /** The in-call video on/off state for the peer's screen. */
    public final void sendCallSwitchUpdate(String user, String number, String callId, int videoStatus) {
        sendCallInfo(callId, number, "video-status", String.valueOf(videoStatus));
    }

    /** Peer-to-peer (ICE) information for the video call callId. */
    public final void sendP2PInfo(String user, String number, String callId, String info) {
        sendCallInfo(callId, number, "p2p", info);
    }

    /** The in-call location text for the peer. */
    public final void sendLocation(String location, String callId) {
        sendCallInfo(callId, callId, "location", location);
    }

    /** Blind transfer: REFER of the call's peer to number; the call ends when the switch accepts. */
    public final void transferCall(String number, String callId) {
        Session s = SessionRegistry.getOrCreate(this).findSession(callId);
        if (s == null || number == null) {
            return;
        }
        String to = s.contactHost.toString();
        ByteArray b = startRequest("REFER", to, null);
        appendFromTo(b, to, s.toTag.toString());
        b.append("Call-ID: ").append(s.callId).append("\r\n");
        b.append("CSeq: ").append(nextCseq()).append(" REFER\r\n");
        b.append("Refer-To: <sip:").append(DialerUtils.formatNumberForCall(number, getUserName())).append('@');
        appendSwitchAddress(b);
        b.append(">\r\n");
        finish(b, null, null);
        synchronized (transfers) {
            transfers.add(callId);
        }
        retransmission.schedule(callId + "-refer", b, InCallRetransmissionThread.State.REFER);
        sendRaw(b);
    }

    public final void switchAudioToVideo(String number, String callId) {
        reInvite(SessionRegistry.getOrCreate(this).findSession(callId), 1, false);
    }

    public final void switchVideoToAudio(String number, String callId) {
        reInvite(SessionRegistry.getOrCreate(this).findSession(callId), 0, false);
    }

    /** Hold (send-only SDP) or resume of the call; RtpSession.setHold calls it. */
    public final void holdCall(Session s, boolean hold) {
        reInvite(s, s == null ? 0 : s.media.callType, hold);
    }

    /** re-INVITE of a connected call with an SDP for the call type (1 video, 0 audio), send-only when held. */
    private void reInvite(Session s, int callType, boolean hold) {
        if (s == null) {
            return;
        }
        s.media.callType = callType;
        String to = s.contactHost.toString();
        ByteArray b = startRequest("INVITE", to, null);
        appendFromTo(b, to, s.toTag.toString());
        b.append("Call-ID: ").append(s.callId).append("\r\n");
        b.append("CSeq: ").append(Math.max(3, nextCseq())).append(" INVITE\r\n");
        b.append("Contact: <sip:").append(getUserName()).append('@').append(localHost).append(':').append(localPort).append(">\r\n");
        ByteArray sdp = new ByteArray(800);
        s.media.writeSdp(sdp, hold, false);
        finish(b, "application/sdp", sdp);
        sendRaw(b);
    }

    /** Answers of the account INFO requests (call forwarding, rate); true when the reply was one. */
    private boolean handleAccountReply(int code, String callId, ByteArray packet) {
        if (callId.startsWith("typ") || callId.startsWith("wak")
                || SessionRegistry.getOrCreate(this).findSession(callId) != null) {
            return true;
        }
        if (!callId.startsWith("fw") && !callId.startsWith("rate")) {
            return false;
        }
        if (code < 200) {
            return true;
        }
        String number = header(packet, "X-Forward-Number");
        if (callId.startsWith("fwd")) {
            dialerService.disableCallForwarding(String.valueOf(code));
        } else if (callId.startsWith("fwq") && code < 300) {
            dialerService.queryCallForwarding(number == null ? "" : number);
        } else if (callId.startsWith("fws") && code < 300) {
            dialerService.addOrChangeCallForwarding(number == null ? forwardNumber : number);
        } else if (callId.startsWith("rate")) {
            String rate = header(packet, "X-Rate");
            dialerService.sendRateDuration(code < 300 && rate != null ? rate : dialerService.getString(R.string.undefined));
        }
        return true;
    }

    /** INFO requests from peers: typing, in-call video state, ICE information, location. */
    private void handleInfo(ByteArray packet, String callId) {
        String event = header(packet, "Event");
        if (event == null) {
            return;
        }
        String from = userOf(header(packet, "From"));
        String body = bodyOf(packet);
        if (event.equals("typing")) {
            int e2e = 0;
            try {
                e2e = Integer.parseInt(header(packet, "X-E2E"));
            } catch (Exception e) {
                e2e = 0;
            }
            dialerService.sendTyping(from, header(packet, "X-GroupID"), e2e);
        } else if (event.equals("video-status")) {
            try {
                dialerService.sendVideoStatus(from, callId, Integer.parseInt(body.trim()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad video status " + body);
            }
        } else if (event.equals("p2p")) {
            dialerService.sendP2pCandidate(from, body);
        } else if (event.equals("location")) {
            dialerService.sendLocationBroadcast(body, callId);
        }
    }

    // ------------------------------------------------------------------ receiving

    /** True when the datagram comes from the switch or another server of the operator. */
    private boolean isFromServer(InetSocketAddress from) {
        InetAddress source = from == null ? null : from.getAddress();
        if (source == null) {
            return false;
        }
        InetSocketAddress[] known = {switchAddress, autoSignupAddress, smsServerAddress};
        for (InetSocketAddress each : known) {
            if (each != null && source.equals(each.getAddress())) {
                return true;
            }
        }
        InetSocketAddress provisioning = provisioningAddress();
        return provisioning != null && source.equals(provisioning.getAddress());
    }

    /** Sorts one datagram: SMS server, binary server packets or SIP text. */
    final void onPacket(byte[] data, int length, InetSocketAddress from) {
        if (!isFromServer(from)) {
            return;
        }
        lastReplyTime = System.currentTimeMillis();
        if (length == 0) {
            return;
        }
        int first = data[0] & 0xFF;
        if (first >= 'A' && first <= 'Z') {
            onSipPacket(new ByteArray(data, 0, length));
        } else if (first == 0x04 || (first == 0 && length >= 2 && ((data[1] & 0xFF) == 249
                || (data[1] & 0xFF) == 251 || (data[1] & 0xFF) == 252))) {
            // SMS server replies: 1025/1026 (0x04..), edit 249, status 251, task status 252
            smsHandler.onPacketReceived(new ByteArray(data, 0, length));
        } else if (length >= 4) {
            int type = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            if (type == 201) {
                applyStunInfo(data, length);
            } else {
                byte[] copy = new byte[length];
                System.arraycopy(data, 0, copy, 0, length);
                requestManager.dispatch(type, copy);
            }
        }
    }

    private void onSipPacket(ByteArray packet) {
        String callId = header(packet, "Call-ID");
        String cseq = header(packet, "CSeq");
        String method = cseq == null ? "" : cseq.substring(cseq.indexOf(' ') + 1).trim();
        if (packet.startsWith("SIP/2.0 ")) {
            int code = 0;
            try {
                code = Integer.parseInt(packet.toString().substring(8, 11));
            } catch (Exception e) {
                return;
            }
            String b = header(packet, "X-Balance");
            if (b != null && !method.equals("REGISTER")) {
                balance = b;
                dialerService.updateBalance(b);
            }
            if (method.equals("REGISTER")) {
                handleRegisterResponse(code, packet);
            } else if (method.equals("INVITE") || method.equals("BYE") || method.equals("CANCEL")) {
                handleCallResponse(code, callId, packet);
            } else if (method.equals("SUBSCRIBE") && "presence".equals(header(packet, "Event"))) {
                if (subscriptionThread != null && code == 200) {
                    try {
                        subscriptionThread.removeSubscription(Integer.parseInt(cseq.substring(0, cseq.indexOf(' '))));
                    } catch (Exception e) {
                        Log.w(TAG, "bad CSeq " + cseq);
                    }
                }
            } else if (method.equals("REFER")) {
                retransmission.cancel(callId + "-refer");
                boolean transfer;
                synchronized (transfers) {
                    transfer = code >= 200 && transfers.remove(callId);
                }
                if (transfer && code < 300) {
                    endCall(callId);
                } else if (code >= 200 && code < 300) {
                    // a merge the switch took: its conference comes through this call's media
                    for (Session each : SessionRegistry.getOrCreate(this).getSessions().values()) {
                        dialerService.conferenceMembers.add(each.contactHost.toString());
                    }
                    dialerService.handleConference(callId);
                }
            } else if (method.equals("MESSAGE") || method.equals("UPDATE") || method.equals("SUBSCRIBE")
                    || method.equals("INFO")) {
                if (callId != null && callId.startsWith("bal")) {
                    return;
                }
                if (callId != null && method.equals("INFO") && handleAccountReply(code, callId, packet)) {
                    return;
                }
                MessageType type = code < 200 ? MessageType.IM_100_TRYING
                        : code < 300 ? MessageType.IM_200_OK_RECV : MessageType.IM_404_NOT_FOUND;
                messageProcessor.parseMessage(packet, 0, type, null);
            }
            return;
        }
        if (packet.startsWith("INVITE ")) {
            handleInvite(packet, callId);
        } else if (packet.startsWith("BYE ") || packet.startsWith("CANCEL ")) {
            handleBye(packet, callId);
        } else if (packet.startsWith("ACK ")) {
            retransmission.cancel(callId);
            if (messageProcessor != null && SessionRegistry.getOrCreate(this).findSession(callId) == null) {
                messageProcessor.parseMessage(packet, 0, MessageType.IM_ACK_RECV, null);
            }
        } else if (packet.startsWith("NOTIFY ")) {
            handleNotify(packet);
        } else if (packet.startsWith("MESSAGE ")) {
            messageProcessor.parseMessage(packet, 0, MessageType.IM_RECEIVE, MessageStatus.IM_RECV);
        } else if (packet.startsWith("UPDATE ")) {
            MessageType type = MessageType.IM_GROUP_UPDATE_RECV;
            MessageStatus status;
            String member = header(packet, "X-Member-Status");
            if ("read".equals(header(packet, "X-Status"))) {
                type = MessageType.IM_SEEN_RECV;
                status = MessageStatus.IM_SEND_SEEN;
            } else if ("1".equals(member)) {
                status = MessageStatus.IM_GROUP_UPDATE_ADD;
            } else if ("0".equals(member)) {
                status = MessageStatus.IM_GROUP_UPDATE_REMOVE;
            } else {
                status = MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE;
            }
            messageProcessor.parseMessage(packet, 0, type, status);
        } else if (packet.startsWith("SUBSCRIBE ")) {
            MessageStatus status = header(packet, "Subject") != null ? MessageStatus.IM_GROUP_CREATE
                    : MessageStatus.IM_GROUP_LEAVE;
            messageProcessor.parseMessage(packet, 0, MessageType.IM_GROUP_SUBSCRIBE_RECV, status);
        } else if (packet.startsWith("INFO ")) {
            sendReply(packet, "200 OK", null);
            handleInfo(packet, callId);
        }
    }

    private final class ReceiveThread extends Thread {
        ReceiveThread() {
            super("SIPReceive");
        }

        @Override
        public void run() {
            DatagramSocket s = socket;
            byte[] buffer = new byte[65536];
            while (running && s != null && !s.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    s.receive(packet);
                    onPacket(packet.getData(), packet.getLength(), (InetSocketAddress) packet.getSocketAddress());
                } catch (Exception e) {
                    if (running && !s.isClosed()) {
                        Log.e(TAG, "receive", e);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ helpers for callers

    /** Hands binary server replies to their handler by message type. */
    public final class RequestManager {
        public ImHistoryFetcher historyFetcher;

        /** The phone/e-mail verification manager gets the replies of types 46 and 48. */
        public final void addVerificationListener(com.elvalio.itelmobiledialer.service.signup.VerificationManager listener) {
            signupManager.setVerificationCallback(listener);
        }

        /** The block-list manager gets the replies of types 38, 40, 42 and 44. */
        public final void addBlockListListener(com.elvalio.itelmobiledialer.service.contactblock.ContactBlockManager listener) {
            signupManager.setBlockListCallback(listener);
        }

        /** History replies (97, 99) go to the history fetcher, all others to SignupManager. */
        final void dispatch(int type, byte[] data) {
            if ((type == 97 || type == 99) && historyFetcher != null) {
                historyFetcher.handleResponse(data);
            } else {
                signupManager.processResponse(data, data.length);
            }
        }

        /** A directory request by its action name with string attributes. */
        public final void sendRequest(HashMap<String, String> params, String action) {
            signupManager.sendUpdateProfileRequest(params, action);
        }

        public final void sendFlaggedRequest(HashMap<String, String> params, boolean flag) {
            signupManager.sendLabelSearchRequest(params, flag);
        }

        public final void sendDefaultRequest() {
            signupManager.sendAdvanceSearchRequest();
        }

        public final void sendKeyRequest(String key) {
            signupManager.sendSearchContactRequest(key);
        }

        public final void sendSecondaryRequest() {
            signupManager.sendAllInfoByPinRequest();
        }

        public final void sendPairRequest(String first, String second) {
            signupManager.sendContactListRequest(first, second);
        }
    }

    /** Files offered over signalling: they go out as IM file messages. */
    public final class FileSender {
        public final void sendFile(String destination, String pathAndExtra) {
            String path = pathAndExtra.split(":::::")[0];
            String name = new File(path).getName();
            messageProcessor.sendMessage(destination, "sendFILE:{{{" + name + "}}}", false, path, 0L, 0, 0, null, "", "", "");
        }
    }

    /** The file transfer whose INVITE is being retransmitted. */
    public final class TransferAccount {
        private volatile String currentTransfer;

        public final String getCurrentTransfer() {
            return currentTransfer;
        }

        public final void onTransferTimeout(String callId) {
            if (callId != null) {
                dialerService.onError(callId, "0%");
            }
        }

        public final void clearTransfer() {
            currentTransfer = null;
        }
    }

    /**
     * The service's signup events go to SignupManager: 100 signup, 101 PIN verification (value =
     * the PIN), 102 voice-call PIN request, 106 password to another device; a search result map
     * becomes a search-result request; a peer name a presence subscription for that peer.
     */
    private final class SignupEvents implements EventSink {
        @Override
        public void updateProgress(int progress, String text) {
            signupManager.sendSignupPacket(progress, text);
        }

        @Override
        public void postMessage(String message) {
            forwardToHandler(message);
        }

        @Override
        public void postEvent(int event, String value) {
            signupManager.sendSignupPacket(event, value);
        }

        @Override
        public void onSearchResult(HashMap<String, String> result) {
            signupManager.sendGetSearchResultRequest(result);
        }
    }

    /** Receiver of search results, progress and events for a listening screen. */
    public interface EventSink {
        void updateProgress(int progress, String text);

        void postMessage(String message);

        void postEvent(int event, String value);

        void onSearchResult(HashMap<String, String> result);
    }
}
