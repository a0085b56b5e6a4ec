package com.elvalio.stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The switch's binary packets as the app's SignupManager, ImHistoryFetcher and key code write and
 * read them: a 2-byte type, a 2-byte length, then attributes of a 2-byte type, a 2-byte length
 * and the value. Replies carry the total length, header included, in the length field.
 */
final class Tlv {

    /** One attribute of a received packet. */
    static final class Attr {
        final int type;
        final byte[] value;

        Attr(int type, byte[] value) {
            this.type = type;
            this.value = value;
        }
    }

    final int type;
    final List<Attr> attrs = new ArrayList<Attr>();

    private Tlv(int type) {
        this.type = type;
    }

    /** Reads a received packet; the app's length field is not trusted, the datagram's is. */
    static Tlv parse(byte[] data, int length) {
        Tlv packet = new Tlv(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
        int i = 4;
        while (i + 4 <= length) {
            int type = ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
            int size = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
            i += 4;
            if (i + size > length) {
                break;
            }
            byte[] value = new byte[size];
            System.arraycopy(data, i, value, 0, size);
            packet.attrs.add(new Attr(type, value));
            i += size;
        }
        return packet;
    }

    /** The first value of an attribute as text, or null when absent. */
    String text(int attrType) {
        for (Attr a : attrs) {
            if (a.type == attrType) {
                return new String(a.value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Builds a reply packet. */
    static final class Builder {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Builder(int type) {
            out.write(type >> 8);
            out.write(type);
            out.write(0);
            out.write(0);
        }

        Builder add(int attrType, byte[] value) {
            out.write(attrType >> 8);
            out.write(attrType);
            out.write(value.length >> 8);
            out.write(value.length);
            out.write(value, 0, value.length);
            return this;
        }

        Builder add(int attrType, String value) {
            return add(attrType, value.getBytes(StandardCharsets.UTF_8));
        }

        /** A 2-byte number, as the app reads status and counters. */
        Builder addShort(int attrType, int value) {
            return add(attrType, new byte[]{(byte) (value >> 8), (byte) value});
        }

        int size() {
            return out.size();
        }

        byte[] bytes() {
            byte[] data = out.toByteArray();
            data[2] = (byte) (data.length >> 8);
            data[3] = (byte) data.length;
            return data;
        }
    }
}
