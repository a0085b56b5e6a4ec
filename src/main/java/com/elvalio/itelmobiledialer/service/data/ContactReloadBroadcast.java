/*
 * Runnable posted 100 ms after each contact reload that sends the CONTACT_RELOADED signal through
 * SignalBroadcaster.
 */
package com.elvalio.itelmobiledialer.service.data;

import com.elvalio.itelmobiledialer.util.SignalBroadcaster;

final class ContactReloadBroadcast implements Runnable {
    final CommonDataLoaderService service;

    ContactReloadBroadcast(CommonDataLoaderService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        SignalBroadcaster.broadcast(SignalBroadcaster.SignalType.CONTACT_RELOADED);
    }
}
