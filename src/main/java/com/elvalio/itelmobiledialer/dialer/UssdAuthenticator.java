package com.elvalio.itelmobiledialer.dialer;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies HTTP credentials for the USSD XML download.
 */
final class UssdAuthenticator extends Authenticator {
    final USSDCommandActivity.XmlLoadTask outer;

    UssdAuthenticator(USSDCommandActivity.XmlLoadTask outer) {
        this.outer = outer;
    }

    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        // The same fixed credentials are returned for every challenge, whatever host asks.
        return new PasswordAuthentication("<api-user>", "<api-password>".toCharArray());
    }
}
