/*
 * Public key, seed and nonce, each null until assigned.
 */
package com.elvalio.itelmobiledialer.e2eencryption;

public final class KeyBundle {
    public String publicKey = null;
    public String seed = null;
    public String nonce = null;
}
