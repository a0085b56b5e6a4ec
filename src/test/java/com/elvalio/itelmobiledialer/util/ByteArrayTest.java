package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The packet buffer that the signalling and message parsers read headers and numbers from. */
public class ByteArrayTest {
    private static final String PACKET = "MESSAGE sip:1@x SIP/2.0\r\nCall-ID: abc123\r\nFrom: <sip:7@x>;tag=99\r\n\r\nhello";

    @Test
    public void headerValueIsReadUpToCarriageReturnOrLimit() {
        ByteArray packet = new ByteArray(PACKET);
        ByteArray out = new ByteArray();
        assertTrue(packet.getStrValueUptoSlashR("Call-ID: ", out, 150));
        assertEquals("abc123", out.toString());

        out.reset();
        assertTrue(packet.getStrValueUptoSlashR("\r\n\r\n", out, 3));
        assertEquals("hel", out.toString());

        out.reset();
        assertFalse(packet.getStrValueUptoSlashR("X-GroupID: ", out, 150));
        assertTrue(out.isEmpty());
        assertEquals(-1, packet.iTelStrstr("Timestamp: "));
    }

    @Test
    public void searchAndNumbersWorkOnContentAfterForward() {
        ByteArray packet = new ByteArray("Content-Length: 5\r\n\r\n-42;x");
        packet.forward(packet.iTelStrstr("\r\n\r\n") + 4);
        assertEquals(-42, packet.toInteger());
        assertEquals(3, packet.iTelStrstr(";x"));
        assertEquals(0, new ByteArray("abc").toInteger());
    }

    @Test
    public void appendClampsCountToSource() {
        ByteArray body = new ByteArray(2);
        body.append(new ByteArray("hello"), 1000);
        body.append(new ByteArray("!"), -4);
        assertEquals("hello", body.toString());
        StringBuilder expected = new StringBuilder("hello");
        for (int i = 0; i < 300; i++) {
            body.appendByte('a' + i % 26);
            expected.append((char) ('a' + i % 26));
        }
        assertEquals(expected.toString(), body.toString());
    }

    @Test
    public void equalityIsByContent() {
        ByteArray shifted = new ByteArray("xxtag");
        shifted.forward(2);
        assertEquals(new ByteArray("tag"), shifted);
        assertEquals(new ByteArray("tag").hashCode(), shifted.hashCode());
        assertNotEquals(new ByteArray("tab"), shifted);
        assertNotEquals(new ByteArray("ta"), shifted);
    }
}
