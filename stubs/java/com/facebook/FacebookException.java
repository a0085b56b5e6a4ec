// Stand-in for the Facebook SDK (sign-in and sharing; no served build of it resolves here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
