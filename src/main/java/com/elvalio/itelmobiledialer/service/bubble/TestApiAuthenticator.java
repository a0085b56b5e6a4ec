package com.elvalio.itelmobiledialer.service.bubble;

import com.elvalio.itelmobiledialer.d.ServerConfig;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the BubbleTone server's password challenges with one fixed user name and password.
 */
final class TestApiAuthenticator extends Authenticator {

    final BubbleMenu.MenuTask task;

    TestApiAuthenticator(BubbleMenu.MenuTask menuTask) {
        this.task = menuTask;
    }

    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        // Only the BubbleTone server, over HTTPS, gets the credentials.
        if (!"https".equals(getRequestingProtocol())
                || !ServerConfig.bubbleToneAddress.equals(getRequestingHost() + ":" + getRequestingPort())) {
            return null;
        }
        return new PasswordAuthentication("API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER".toCharArray());
    }

}
