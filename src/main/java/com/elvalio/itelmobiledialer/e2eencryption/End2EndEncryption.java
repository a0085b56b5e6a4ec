package com.elvalio.itelmobiledialer.e2eencryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts secret-chat bodies with the key material the key server hands out for a buddy or
 * group (nonce/seed and public key): AES-128/CBC under the first 16 bytes of
 * SHA-256(first + ":" + second), the random 16-byte IV in front of the cipher text.
 */
public final class End2EndEncryption {
    private End2EndEncryption() {
    }

    private static SecretKeySpec key(String first, String second) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((first + ":" + second).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static byte[] encrypt(byte[] plain, String first, String second) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(first, second), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    /** Returns the plain bytes, or an empty array when the data does not decrypt. */
    public static byte[] decrypt(byte[] data, String first, String second) {
        try {
            if (data.length < 32) {
                return new byte[0];
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(first, second), new IvParameterSpec(Arrays.copyOf(data, 16)));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
