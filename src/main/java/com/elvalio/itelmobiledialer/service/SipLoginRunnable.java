/*
 * Stores the SIP user name, password, domain and proxy address when it is built. When run, it
 * passes them to the service's signalling login, and skips the login quietly if signalling is
 * still null.
 */
package com.elvalio.itelmobiledialer.service;

final class SipLoginRunnable implements Runnable {

    final DialerService service;
    final String userName, password, domain, proxyAddress;


    SipLoginRunnable(DialerService service, String userName, String password, String domain, String proxyAddress) {
        this.service = service;
        this.userName = userName;
        this.password = password;
        this.domain = domain;
        this.proxyAddress = proxyAddress;
    }

    @Override
    public void run() {
        if (service.signalling != null) {
            service.signalling.login(userName, password, domain,
                    proxyAddress);
        }
    }
}
