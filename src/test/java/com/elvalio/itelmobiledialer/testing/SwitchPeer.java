package com.elvalio.itelmobiledialer.testing;

import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.HexDigest;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * The second subscriber (B) of a test: one UDP socket that registers with the switch and sends
 * MESSAGE and seen UPDATE in the text that SipProvider.sendRegister and
 * MessageProcessor.sendSipMessage write, with the app's own digest (util.HexDigest). Requests it
 * receives are answered 200 OK and a 200 OK to its MESSAGE is acknowledged, as MessageProcessor does.
 */
public final class SwitchPeer implements AutoCloseable {
    public final String user;
    private final String password, sw;
    private final InetSocketAddress switchAddress;
    private final DatagramSocket socket;
    private int cseq = 1;

    public SwitchPeer(Servers servers, String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        switchAddress = new InetSocketAddress("127.0.0.1", servers.switchServer.port());
        sw = "127.0.0.1:" + servers.switchServer.port();
        socket = new DatagramSocket();
        socket.setSoTimeout(200);
    }

    /** REGISTER, the 401 challenge answered with the digest of nonce + user + password; the final status. */
    public int register() throws Exception {
        send(register(""));
        String reply = awaitReply("REGISTER", 3000);
        if (!reply.startsWith("SIP/2.0 401")) {
            return status(reply);
        }
        String nonce = param(header(reply, "WWW-Authenticate"), "nonce");
        ByteArray digest = new ByteArray(64);
        HexDigest.appendDigestHex(digest, new ByteArray(nonce + user + password));
        send(register("Authorization: Digest username=\"" + user + "\", realm=\"switch\", nonce=\"" + nonce
                + "\", response=\"" + digest + "\"\r\n"));
        return status(awaitReply("REGISTER", 3000));
    }

    private String register(String auth) {
        return "REGISTER sip:" + sw + " SIP/2.0\r\n" + via() + "From: <sip:" + user + "@" + sw + ">;tag=555" + user + "\r\n"
                + "To: <sip:" + user + "@" + sw + ">\r\nCall-ID: reg" + user + "\r\nCSeq: " + (cseq++) + " REGISTER\r\n"
                + "Contact: <sip:" + user + "@127.0.0.1:" + socket.getLocalPort() + ">\r\nExpires: 60\r\n" + auth
                + "Content-Length: 0\r\n\r\n";
    }

    /** A text IM to the user, as MessageProcessor writes IM_SEND. */
    public void sendMessage(String to, String callId, String text) throws Exception {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        send("MESSAGE sip:" + to + "@" + sw + " SIP/2.0\r\n" + via() + "From: <sip:" + user + "@" + sw + ">;tag=555" + user
                + "\r\nTo: <sip:" + to + "@" + sw + ">\r\nCall-ID: " + callId + "\r\nCSeq: " + (cseq++) + " MESSAGE\r\n"
                + "Timestamp: " + System.currentTimeMillis() + "\r\nX-iTelInfo: e2e=0;OCID=" + callId + ";\r\n"
                + "Max-Forwards: 70\r\nContent-Type: text/plain\r\nContent-Length: " + body.length + "\r\n\r\n" + text + "\r\n");
    }

    /** A group this peer creates with the members, as IM_GROUP_SUBSCRIBE_SEND writes it (task=1 for a task's group). */
    public void createGroup(String groupId, String name, String members, boolean task) throws Exception {
        send("SUBSCRIBE sip:" + groupId + "@" + sw + " SIP/2.0\r\n" + via() + "From: <sip:" + user + "@" + sw + ">;tag=555" + user
                + "\r\nTo: <sip:" + groupId + "@" + sw + ">\r\nCall-ID: grp" + groupId + "\r\nCSeq: " + (cseq++) + " SUBSCRIBE\r\n"
                + "Timestamp: " + System.currentTimeMillis() + "\r\nEvent: Group Chat\r\nX-GroupID: " + groupId + "\r\nSubject: " + name
                + "\r\nX-Members: " + members + "\r\nX-iTelInfo: e2e=0" + (task ? ";task=1" : "") + "\r\nContent-Length: 0\r\n\r\n");
    }

    /** A text IM to the group's members, as MessageProcessor writes a group IM_SEND. */
    public void sendGroupMessage(String groupId, String callId, String text) throws Exception {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        send("MESSAGE sip:" + groupId + "@" + sw + " SIP/2.0\r\n" + via() + "From: <sip:" + user + "@" + sw + ">;tag=555" + user
                + "\r\nTo: <sip:" + groupId + "@" + sw + ">\r\nCall-ID: " + callId + "\r\nCSeq: " + (cseq++) + " MESSAGE\r\n"
                + "Timestamp: " + System.currentTimeMillis() + "\r\nEvent: Group Chat\r\nX-GroupID: " + groupId
                + "\r\nX-iTelInfo: e2e=0;OCID=" + callId + ";\r\nMax-Forwards: 70\r\nContent-Type: text/plain\r\nContent-Length: "
                + body.length + "\r\n\r\n" + text + "\r\n");
    }

    /** The seen notice of a received message (IM_SEEN_SEND: UPDATE, Event: IM, X-Status: read). */
    public void sendSeen(String to, String callId) throws Exception {
        send("UPDATE sip:" + to + "@" + sw + " SIP/2.0\r\n" + via() + "From: <sip:" + user + "@" + sw + ">;tag=555" + user
                + "\r\nTo: <sip:" + to + "@" + sw + ">\r\nCall-ID: " + callId + "\r\nCSeq: " + (cseq++) + " UPDATE\r\n"
                + "Timestamp: " + System.currentTimeMillis() + "\r\nMax-Forwards: 70\r\nEvent: IM\r\nX-Status: read\r\n"
                + "Content-Length: 0\r\n\r\n");
    }

    /** An audio call to the user: INVITE with a PCMU offer in the SDP that RtpSession.writeSdp writes. */
    public void invite(String to, String callId, int rtpPort) throws Exception {
        String sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=peer\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + rtpPort
                + " RTP/AVP 0 101\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:101 telephone-event/8000\r\n";
        send(callRequest("INVITE", to, callId, "1 INVITE", "", "Contact: <sip:" + user + "@127.0.0.1:"
                + socket.getLocalPort() + ">\r\nContent-Type: application/sdp\r\n", sdp));
    }

    /** ACK of the callee's final answer (its To tag), or BYE (CSeq 2) of the call, as SipProvider sends them. */
    public void callRequest(String method, String to, String callId, String toTag) throws Exception {
        send(callRequest(method, to, callId, (method.equals("ACK") ? "1 " : "2 ") + method, ";tag=" + toTag, "", ""));
    }

    private String callRequest(String method, String to, String callId, String cseq, String toTag, String headers, String body) {
        return method + " sip:" + to + "@" + sw + " SIP/2.0\r\n" + via() + "From: <sip:" + user + "@" + sw + ">;tag=555"
                + user + "\r\nTo: <sip:" + to + "@" + sw + ">" + toTag + "\r\nCall-ID: " + callId + "\r\nCSeq: " + cseq
                + "\r\nMax-Forwards: 70\r\n" + headers + "Content-Length: " + body.length() + "\r\n\r\n" + body;
    }

    /** The next reply (not 100) to a request of that method within ms, whole, or "SIP/2.0 000 none". */
    public String awaitReplyText(String method, long ms) throws Exception {
        return awaitReply(method, ms);
    }

    /** The next request of that method within ms (other datagrams are answered or dropped), or null. */
    public String awaitRequest(String method, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            String text = receive();
            if (text != null && text.startsWith(method + " ")) {
                return text;
            }
        }
        return null;
    }

    /** The status of the next final reply to a request of that method within ms (0 if none). */
    public int awaitStatus(String method, long ms) throws Exception {
        return status(awaitReply(method, ms));
    }

    private String awaitReply(String method, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            String text = receive();
            if (text != null && text.startsWith("SIP/2.0 ") && header(text, "CSeq").endsWith(method)
                    && !text.startsWith("SIP/2.0 100")) {
                return text;
            }
        }
        return "SIP/2.0 000 none";
    }

    private String receive() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
        try {
            socket.receive(p);
        } catch (SocketTimeoutException e) {
            return null;
        }
        String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("SIP/2.0") && text.indexOf(' ') > 0) {
            send("SIP/2.0 200 OK\r\nVia: " + header(text, "Via") + "\r\nFrom: " + header(text, "From") + "\r\nTo: "
                    + header(text, "To") + ";tag=777" + user + "\r\nCall-ID: " + header(text, "Call-ID") + "\r\nCSeq: "
                    + header(text, "CSeq") + "\r\nContent-Length: 0\r\n\r\n");
        }
        if (text.startsWith("SIP/2.0 200") && header(text, "CSeq").endsWith(" MESSAGE")) {
            String to = header(text, "To");
            send("ACK " + to.substring(to.indexOf('<') + 1, to.indexOf('>')) + " SIP/2.0\r\n" + via() + "From: "
                    + header(text, "From") + "\r\nTo: " + to + "\r\nCall-ID: " + header(text, "Call-ID") + "\r\nCSeq: "
                    + header(text, "CSeq").split(" ")[0] + " ACK\r\nContent-Length: 0\r\n\r\n");
        }
        return text;
    }

    public static String header(String text, String name) {
        int i = text.indexOf("\r\n" + name + ":");
        if (i < 0) {
            return "";
        }
        int start = i + name.length() + 3;
        return text.substring(start, text.indexOf("\r\n", start)).trim();
    }

    private static String param(String header, String name) {
        int i = header.indexOf(name + "=\"") + name.length() + 2;
        return header.substring(i, header.indexOf('"', i));
    }

    private static int status(String reply) {
        return Integer.parseInt(reply.substring(8, 11));
    }

    private String via() {
        return "Via: SIP/2.0/UDP 127.0.0.1:" + socket.getLocalPort() + ";rport;branch=z9hG4bK" + System.nanoTime() + "\r\n";
    }

    private void send(String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
        socket.send(new DatagramPacket(data, data.length, switchAddress));
    }

    @Override
    public void close() {
        socket.close();
    }
}
