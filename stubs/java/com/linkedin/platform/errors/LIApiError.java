// Stand-in for the LinkedIn Mobile SDK's LIApiError (not served).
package com.linkedin.platform.errors;

/**
 * A failed API request.
 */
public class LIApiError extends Exception {
    public LIApiError(String message, Throwable cause) {
        super(message, cause);
    }
}
