/*
 * Runnable with an empty run method that only keeps the service it was built with.
 */
package com.elvalio.itelmobiledialer.service;

final class IdleRunnable implements Runnable {

    final DialerService service;

    IdleRunnable(final DialerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
    }
}
