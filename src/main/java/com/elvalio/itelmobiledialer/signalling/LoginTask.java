/*
 * Calls provider.sendRegister(60) about every three seconds until provider.connected2 becomes
 * true. Before each attempt it reloads the username and password from the dialer service, so a
 * changed login takes effect on the next try. Exceptions are printed and the loop retries; if
 * connected2 is already true, nothing is sent.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.FileLogger;

final class LoginTask implements Runnable {
    final SipProvider provider;

    LoginTask(SipProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        while (!provider.connected2) {
            try {
                FileLogger.info("DialerService", "Sipprovider in Login runnable");

                provider.password = new ByteArray(provider.dialerService.getPassword());
                provider.userName = new ByteArray(provider.dialerService.getUsername());
                provider.sendRegister(60);
                Thread.sleep(3 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
