// Stand-in for the Facebook SDK (sign-in and sharing; no served build of it resolves here): a
// signed-in user's token.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
