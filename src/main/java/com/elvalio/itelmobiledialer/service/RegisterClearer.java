package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

/**
 * Clears the registration flags left from an earlier run when the service starts, so nothing
 * counts as registered before signalling registers again.
 */
final class RegisterClearer implements Runnable {

    final DialerService service;

    RegisterClearer(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        SipProvider.registered = false;
        SipProvider.registered2 = false;
    }
}
