/*
 * Posted with a delay by onStartCommand. When run, it starts a LoadContactsTask thread unless a
 * load is already in progress.
 */
package com.elvalio.itelmobiledialer.service.contactmanager;

final class DelayedLoadRunnable implements Runnable {
    final ContactManagerServiceForMobile service;

    DelayedLoadRunnable(ContactManagerServiceForMobile owner) {
        super();
        this.service = owner;
    }

    @Override
    public final void run() {
        if (service.loading == false) {
            new Thread(new LoadContactsTask(service)).start();
        }
    }
}
