package com.elvalio.itelmobiledialer.bubbletone;

import com.elvalio.itelmobiledialer.d.ServerConfig;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the BubbleTone server's challenges with fixed credentials while it is the default
 * authenticator. The task reference is kept but not read here.
 */
final class ActivationAuthenticator extends Authenticator {
    final BubbleActivator.ActivationTask task;

    ActivationAuthenticator(BubbleActivator.ActivationTask task) {
        super();
        this.task = task;
    }

    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        // Only the BubbleTone server, over HTTPS, gets the credentials.
        if (!"https".equals(getRequestingProtocol())
                || !ServerConfig.bubbleToneAddress.equals(getRequestingHost() + ":" + getRequestingPort())) {
            return null;
        }
        String un = "API_USER_PLACEHOLDER";
        String pw = "API_PASSWORD_PLACEHOLDER";

        return new PasswordAuthentication(un, pw.toCharArray());
    }
}
