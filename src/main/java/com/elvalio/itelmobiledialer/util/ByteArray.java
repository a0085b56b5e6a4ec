package com.elvalio.itelmobiledialer.util;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growable byte buffer used to build and parse signalling packets and SIP text. The content is
 * arr[offset .. offset + length); appends write after it and grow arr when needed. Text goes in
 * and out as UTF-8, numbers are appended as decimal text.
 */
public class ByteArray implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_CAPACITY = 256;

    public byte[] arr;
    public int offset;
    public int length;

    public ByteArray() {
        this(DEFAULT_CAPACITY);
    }

    public ByteArray(int capacity) {
        arr = new byte[Math.max(capacity, 0)];
    }

    public ByteArray(String text) {
        this(text.getBytes(StandardCharsets.UTF_8));
    }

    public ByteArray(byte[] data) {
        this(data, 0, data.length);
    }

    public ByteArray(byte[] data, int start, int count) {
        this(count);
        append(data, start, count);
    }

    public ByteArray(ByteArray other) {
        this(other.arr, other.offset, other.length);
    }

    private void ensureRoom(int extra) {
        int needed = offset + length + extra;
        if (needed > arr.length) {
            arr = Arrays.copyOf(arr, Math.max(needed, arr.length * 2));
        }
    }

    public ByteArray appendByte(int b) {
        ensureRoom(1);
        arr[offset + length++] = (byte) b;
        return this;
    }

    public ByteArray appendByte(byte b) {
        return appendByte((int) b);
    }

    public ByteArray append(byte[] data, int start, int count) {
        ensureRoom(count);
        System.arraycopy(data, start, arr, offset + length, count);
        length += count;
        return this;
    }

    public ByteArray append(byte[] data) {
        return append(data, 0, data.length);
    }

    public ByteArray append(String text) {
        return append(text.getBytes(StandardCharsets.UTF_8));
    }

    public ByteArray append(char c) {
        return append(String.valueOf(c));
    }

    public ByteArray append(int value) {
        return append(Integer.toString(value));
    }

    public ByteArray append(long value) {
        return append(Long.toString(value));
    }

    public ByteArray append(short value) {
        return append(Short.toString(value));
    }

    public ByteArray append(ByteArray other) {
        return append(other.arr, other.offset, other.length);
    }

    /** Appends the first count bytes of other (fewer if it holds fewer, none if count is negative). */
    public ByteArray append(ByteArray other, int count) {
        return append(other.arr, other.offset, Math.max(0, Math.min(count, other.length)));
    }

    /** Replaces the content with a copy of other's. */
    public void copy(ByteArray other) {
        reset();
        append(other);
    }

    public void reset() {
        offset = 0;
        length = 0;
    }

    /** Drops the first count bytes of the content. */
    public void forward(int count) {
        offset += count;
        length -= count;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public int getLength() {
        return length;
    }

    public byte charAt(int index) {
        return arr[offset + index];
    }

    public char getCharacterAt(int index) {
        return (char) (arr[offset + index] & 0xFF);
    }

    public byte[] getBytes() {
        return Arrays.copyOfRange(arr, offset, offset + length);
    }

    public boolean startsWith(String prefix) {
        byte[] bytes = prefix.getBytes(StandardCharsets.UTF_8);
        return bytes.length <= length && matchesAt(0, bytes);
    }

    /** Index of the first occurrence of text in the content, or -1. */
    public int iTelStrstr(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i + bytes.length <= length; i++) {
            if (matchesAt(i, bytes)) {
                return i;
            }
        }
        return -1;
    }

    private boolean matchesAt(int index, byte[] bytes) {
        for (int j = 0; j < bytes.length; j++) {
            if (arr[offset + index + j] != bytes[j]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds key and appends to out what follows it, up to the next '\r' or the end, at most
     * maxLength bytes. Returns whether key was found.
     */
    public boolean getStrValueUptoSlashR(String key, ByteArray out, int maxLength) {
        int index = iTelStrstr(key);
        if (index < 0) {
            return false;
        }
        copyLine(index + key.getBytes(StandardCharsets.UTF_8).length, out, maxLength);
        return true;
    }

    /** Like getStrValueUptoSlashR, but out gets the key itself too. */
    public boolean getStrUptoSlashR(String key, ByteArray out, int maxLength) {
        int index = iTelStrstr(key);
        if (index < 0) {
            return false;
        }
        copyLine(index, out, maxLength);
        return true;
    }

    private void copyLine(int start, ByteArray out, int maxLength) {
        int end = start;
        while (end < length && end - start < maxLength && arr[offset + end] != '\r') {
            end++;
        }
        out.append(arr, offset + start, end - start);
    }

    /** Reads the content as a decimal number (leading sign and digits; 0 when there are none). */
    public int toInteger() {
        int i = 0, value = 0;
        boolean negative = length > 0 && arr[offset] == '-';
        if (negative) {
            i++;
        }
        for (; i < length && arr[offset + i] >= '0' && arr[offset + i] <= '9'; i++) {
            value = value * 10 + (arr[offset + i] - '0');
        }
        return negative ? -value : value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ByteArray)) {
            return false;
        }
        ByteArray other = (ByteArray) o;
        return other.length == length && other.matchesAt(0, getBytes());
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (int i = 0; i < length; i++) {
            h = 31 * h + arr[offset + i];
        }
        return h;
    }

    @Override
    public String toString() {
        return new String(arr, offset, length, StandardCharsets.UTF_8);
    }
}
