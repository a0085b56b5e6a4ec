/*
 * Holds one verification's fields; status starts at -1, done false.
 */
package com.elvalio.itelmobiledialer.service.signup;

public final class VerificationState {
    int status = -1;
    boolean done = false;

    int requestType;
    String nonce;
    String code;
    String target;
    int kind;
}
