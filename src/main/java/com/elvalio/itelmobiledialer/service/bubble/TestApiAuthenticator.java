package com.elvalio.itelmobiledialer.service.bubble;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers every password challenge, whatever the host or scheme, with one fixed user name and
 * password.
 */
final class TestApiAuthenticator extends Authenticator {

    final BubbleMenu.MenuTask task;

    TestApiAuthenticator(BubbleMenu.MenuTask menuTask) {
        this.task = menuTask;
    }

    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication("API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER".toCharArray());
    }

}
