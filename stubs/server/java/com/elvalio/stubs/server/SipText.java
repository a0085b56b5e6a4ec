package com.elvalio.stubs.server;

import java.nio.charset.StandardCharsets;

/**
 * One SIP-like text datagram as the app's MessageProcessor and SipProvider write them: a request
 * or status line, "Name: value" header lines ended by CRLF, a blank line and the body. Bytes are
 * kept one char each (ISO-8859-1), so an encrypted body passes through unchanged.
 */
final class SipText {
    final String raw;
    /** The request method, or null for a response. */
    final String method;
    /** The status code of a response, or 0 for a request. */
    final int status;

    SipText(byte[] data, int length) {
        raw = new String(data, 0, length, StandardCharsets.ISO_8859_1);
        int eol = raw.indexOf("\r\n");
        String first = eol < 0 ? raw : raw.substring(0, eol);
        if (first.startsWith("SIP/2.0 ")) {
            method = null;
            int code = 0;
            try {
                code = Integer.parseInt(first.substring(8, Math.min(first.length(), 11)));
            } catch (NumberFormatException ignored) {
            }
            status = code;
        } else {
            int space = first.indexOf(' ');
            method = space < 0 ? first : first.substring(0, space);
            status = 0;
        }
    }

    /** The value of the first header of that name, or "" when absent. */
    String header(String name) {
        String key = "\r\n" + name + ":";
        int head = headerEnd();
        int i = raw.indexOf(key);
        if (i < 0 || i > head) {
            return "";
        }
        int start = i + key.length();
        int end = raw.indexOf("\r\n", start);
        return raw.substring(start, end < 0 ? raw.length() : end).trim();
    }

    /** The user part of the To or From header, e.g. "bob" of "<sip:bob@127.0.0.1:5060>;tag=1". */
    String user(String headerName) {
        String value = header(headerName);
        int start = value.indexOf("sip:");
        if (start < 0) {
            return "";
        }
        start += 4;
        int end = start;
        while (end < value.length() && "@>;: ".indexOf(value.charAt(end)) < 0) {
            end++;
        }
        return value.substring(start, end);
    }

    /** The method named by the CSeq header, e.g. "MESSAGE". */
    String cseqMethod() {
        String cseq = header("CSeq");
        int space = cseq.indexOf(' ');
        return space < 0 ? "" : cseq.substring(space + 1).trim();
    }

    String body() {
        int head = headerEnd();
        return head < 0 ? "" : raw.substring(head + 4);
    }

    private int headerEnd() {
        return raw.indexOf("\r\n\r\n");
    }

    /**
     * This datagram with extra header lines put in before Content-Length, which MessageProcessor
     * expects last, right before the body.
     */
    String withHeaders(String lines) {
        int at = raw.indexOf("\r\nContent-Length:");
        if (at < 0) {
            at = headerEnd();
        }
        if (at < 0) {
            return raw + "\r\n" + lines;
        }
        return raw.substring(0, at + 2) + lines + raw.substring(at + 2);
    }

    /** This datagram with its Timestamp header set to time. */
    SipText withTimestamp(long time) {
        byte[] data = raw.replaceFirst("\r\nTimestamp:[^\r]*", "\r\nTimestamp: " + time).getBytes(StandardCharsets.ISO_8859_1);
        return new SipText(data, data.length);
    }

    /**
     * A response to this request: Via, From, To (tagged when untagged), Call-ID and CSeq copied, and
     * the Timestamp and X-GroupID when the request had them.
     */
    String response(int code, String reason, String extraLines) {
        StringBuilder sb = new StringBuilder();
        sb.append("SIP/2.0 ").append(code).append(' ').append(reason).append("\r\n");
        sb.append("Via: ").append(header("Via")).append("\r\n");
        sb.append("From: ").append(header("From")).append("\r\n");
        String to = header("To");
        if (!to.contains("tag=")) {
            to = to + ";tag=" + Integer.toHexString(header("Call-ID").hashCode());
        }
        sb.append("To: ").append(to).append("\r\n");
        sb.append("Call-ID: ").append(header("Call-ID")).append("\r\n");
        sb.append("CSeq: ").append(header("CSeq")).append("\r\n");
        for (String name : new String[]{"Timestamp", "X-GroupID", "X-iTelEditCount"}) {
            if (header(name).length() > 0) {
                sb.append(name).append(": ").append(header(name)).append("\r\n");
            }
        }
        sb.append(extraLines);
        sb.append("Content-Length: 0\r\n\r\n");
        return sb.toString();
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
