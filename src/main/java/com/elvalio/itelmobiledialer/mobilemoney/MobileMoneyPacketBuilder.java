/*
 * Builds the binary request packets for the mobile money service. Each packet starts with two
 * bytes that select the request and two bytes that end up holding the total packet length,
 * followed by a run of type-length-value fields. Every builder reserves the length bytes with
 * zeros, appends its fields through appendField and only then patches bytes 2 and 3, so the length
 * covers both header and fields. Authenticated requests also carry a hex digest of nonce, user
 * name and password from encodeKey, plus the nonce itself. xorWithRandomKey is a separate step
 * that masks a finished byte array with a random key.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.HexDigest;

import java.security.SecureRandom;

public final class MobileMoneyPacketBuilder {
    public static byte[] buildRequestPacket(String userName) {
        ByteArray array = new ByteArray();
        array.appendByte(1);
        array.appendByte(10);
        array.append(0).append(0);
        appendField(array, 769, userName);
        // Written big-endian from array.length once all fields are in; for example, a length of
        // 300 gives 0x01 then 0x2C. Only the low 16 bits fit, so the packet must stay under 65536
        // bytes.
        array.arr[2] = ((byte) (array.length >> 8 & 255));
        array.arr[3] = ((byte) (array.length & 255));
        return array.getBytes();
    }

    // Prepends a random key (its length stored in the first two bytes) and XORs the data with it
    public static byte[] xorWithRandomKey(byte[] data) {
        // With a non-negative random value, % 15 gives 0..14, so the key is 10 to 24 bytes long.
        int keyLength = 10 + DialerUtils.randomNonNegativeInt() % 15;
        byte[] key = new byte[keyLength];
        new SecureRandom().nextBytes(key);
        byte[] result = new byte[data.length + keyLength];
        // The two length bytes overwrite the start of the random key low byte first, so they are
        // also part of the XOR mask; for example, a 12-byte key begins 0x0C, 0x00.
        key[1] = ((byte) (keyLength >> 8 & 255));
        key[0] = ((byte) (keyLength & 255));
        System.arraycopy(key, 0, result, 0, keyLength);
        int i;
        for (i = 0; i < data.length; ++i) {
            // The key repeats every keyLength bytes, so with a 12-byte key, data byte 12 is XORed
            // with key[0] again. Applying the same XOR with the stored key restores the data.
            result[keyLength + i] = ((byte) (key[i % key.length] ^ data[i]));
        }
        return result;
    }

    public static byte[] buildLoginPacket(String userName, String password, String nonce, String field799) {
        ByteArray array = new ByteArray();
        array.appendByte(4);
        array.appendByte(132);
        array.append(0).append(0);
        appendField(array, 769, userName);
        // The digest in field 770 is followed by the nonce in field 1153, and both come before the
        // request-specific fields.
        appendField(array, 770, encodeKey(new String[]{nonce, userName, password}));
        appendField(array, 1153, nonce);
        appendField(array, 799, field799);
        array.arr[2] = ((byte) (array.length >> 8 & 255));
        array.arr[3] = ((byte) (array.length & 255));
        return array.getBytes();
    }

    public static byte[] buildBalancePacket(String userName, String password, String nonce) {
        ByteArray array = new ByteArray();
        array.appendByte(4);
        array.appendByte(130);
        array.append(0).append(0);
        appendField(array, 769, userName);
        // With an empty nonce only the user name field is sent, and no digest is computed.
        if (nonce.length() != 0) {
            appendField(array, 770, encodeKey(new String[]{nonce, userName, password}));
            appendField(array, 1153, nonce);
        }
        array.arr[2] = ((byte) (array.length >> 8 & 255));
        array.arr[3] = ((byte) (array.length & 255));
        return array.getBytes();
    }

    public static byte[] buildTransferPacket(String userName, String password, String nonce, String field799, String field1100, String field611, String field774, String field810) {
        ByteArray array = new ByteArray();
        array.appendByte(4);
        array.appendByte(134);
        array.append(0).append(0);
        appendField(array, 769, userName);
        appendField(array, 770, encodeKey(new String[]{nonce, userName, password}));
        appendField(array, 1153, nonce);
        appendField(array, 799, field799);
        appendField(array, 1100, field1100);
        appendField(array, 611, field611);
        appendField(array, 774, field774);
        appendField(array, 810, field810);
        array.arr[2] = ((byte) (array.length >> 8 & 255));
        array.arr[3] = ((byte) (array.length & 255));
        return array.getBytes();
    }

    public static byte[] buildConfirmPacket(String userName, String password, String nonce, String field799, String field1100, String field611, String field773, String field774, String field810) {
        ByteArray array = new ByteArray();
        array.appendByte(4);
        array.appendByte(136);
        array.append(0).append(0);
        appendField(array, 769, userName);
        appendField(array, 770, encodeKey(new String[]{nonce, userName, password}));
        appendField(array, 1153, nonce);
        appendField(array, 799, field799);
        appendField(array, 1100, field1100);
        appendField(array, 611, field611);
        appendField(array, 773, field773);
        appendField(array, 774, field774);
        appendField(array, 810, field810);
        array.arr[2] = ((byte) (array.length >> 8 & 255));
        array.arr[3] = ((byte) (array.length & 255));
        return array.getBytes();
    }

    public static byte[] buildCountryPacket(String[] values, String userName, String password, String nonce) {
        ByteArray array = new ByteArray(1500);
        array.appendByte(1);
        array.appendByte(14);
        array.append(0).append(0);
        appendField(array, 769, userName);
        appendField(array, 770, encodeKey(new String[]{nonce, userName, password}));
        appendField(array, 1153, nonce);
        // Each country value becomes its own 1165 field, in array order; an empty array adds none.
        String[] entries = values;
        int count = entries.length;
        int i;
        for (i = 0; i < count; ++i) {
            appendField(array, 1165, entries[i]);
        }
        array.arr[2] = ((byte) (array.length >> 8 & 255));
        array.arr[3] = ((byte) (array.length & 255));
        return array.getBytes();
    }

    // Writes a field as: 2-byte type, 2-byte length, value
    private static void appendField(ByteArray array, int type, String value) {
        array.appendByte(type >> 8 & 255);
        array.appendByte(type & 255);
        // The length comes from String.length(), the char count, and only its low 16 bits are
        // written.
        array.appendByte(value.length() >> 8 & 255);
        array.appendByte(value.length() & 255);
        array.append(value);
    }

    /**
     * Concatenates exactly the first three parts in the order given and returns the hex text of
     * HexDigest's digest over them. Fewer than three parts throws ArrayIndexOutOfBoundsException,
     * and extra parts are ignored.
     */
    private static String encodeKey(String... parts) {
        ByteArray input = new ByteArray();
        int i;
        for (i = 0; i < 3; ++i) {
            input.append(parts[i]);
        }
        ByteArray output = new ByteArray();
        HexDigest.appendDigestHex(output, input);
        return output.toString();
    }
}
