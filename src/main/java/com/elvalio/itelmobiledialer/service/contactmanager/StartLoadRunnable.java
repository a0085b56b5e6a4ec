/*
 * Posted 100 ms after the mobile service is created. It starts the first LoadContactsTask thread
 * unless a load is already running.
 */
package com.elvalio.itelmobiledialer.service.contactmanager;

final class StartLoadRunnable implements Runnable {
    final ContactManagerServiceForMobile service;

    StartLoadRunnable(ContactManagerServiceForMobile owner) {
        super();
        this.service = owner;
    }

    @Override
    public final void run() {
        if (!service.loading) {
            new Thread(new LoadContactsTask(service)).start();
        }
    }
}
