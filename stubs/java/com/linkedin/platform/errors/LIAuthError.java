// Stand-in for the LinkedIn Mobile SDK's LIAuthError (not served).
package com.linkedin.platform.errors;

/**
 * A failed sign-in.
 */
public class LIAuthError extends Exception {
    public LIAuthError(String message) {
        super(message);
    }
}
