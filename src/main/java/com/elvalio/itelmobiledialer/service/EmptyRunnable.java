/*
 * Runnable that does nothing when run. It only holds the service it was given.
 */
package com.elvalio.itelmobiledialer.service;

final class EmptyRunnable implements Runnable {

    final DialerService service;

    EmptyRunnable(final DialerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
    }
}
