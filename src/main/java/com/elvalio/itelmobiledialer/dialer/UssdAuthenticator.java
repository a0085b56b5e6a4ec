/*
 * Supplies credentials to java.net password requests, but only when the request uses HTTPS and its
 * host and port match ServerConfig.bubbleToneAddress.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.d.ServerConfig;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class UssdAuthenticator extends Authenticator {
    final USSDCommandActivity.XmlLoadTask outer;

    UssdAuthenticator(USSDCommandActivity.XmlLoadTask outer) {
        this.outer = outer;
    }

    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        // Only the BubbleTone server, over HTTPS, gets the credentials.
        if (!"https".equals(getRequestingProtocol())
                || !ServerConfig.bubbleToneAddress.equals(getRequestingHost() + ":" + getRequestingPort())) {
            // Returning null gives no credentials, so the request goes on without them.
            return null;
        }
        return new PasswordAuthentication("<api-user>", "<api-password>".toCharArray());
    }
}
