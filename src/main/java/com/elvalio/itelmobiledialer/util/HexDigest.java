/*
 * Computes a message digest over a slice of one ByteArray and appends it as text to another. Each
 * digest byte becomes two output bytes, written after the output's used part, and the output's
 * length grows to match. The shared digest and table are set up once when the class loads.
 */
package com.elvalio.itelmobiledialer.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HexDigest {
    static MessageDigest digest;
    private static byte[] hexChars;

    static {
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException ignored) {
        }
        hexChars = new byte[]{};
    }

    /**
     * Synchronized because every call resets and reuses the same static MessageDigest. The output
     * array needs room for twice the digest length after offset plus length.
     */
    public static synchronized void appendDigestHex(ByteArray output, ByteArray data) {
        try {
            digest.reset();
            digest.update(data.arr,
                    data.offset, data.length);
            byte[] digestBytes = digest.digest();
            try {
                int start = output.offset + output.length;
                for (int i = 0; i < digestBytes.length; i++) {
                    // Digest byte i goes to positions start+2i (high nibble) and start+2i+1 (low
                    // nibble); for example, byte 0x3A looks up table entries 3 and 10.
                    output.arr[start + (i << 1)] = hexChars[(digestBytes[i] >>> 4) & 0x0F];
                    output.arr[start + (i << 1) + 1] = hexChars[digestBytes[i] & 0x0F];
                }
                // This runs only after the whole loop has finished, so an index error leaves
                // length as it was.
                output.length += digestBytes.length << 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
