/*
 * Deferred step that sends the IMEI SMS again through the activity held by its listener.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

final class RetryRunnable implements Runnable {
    final RetryClickListener owner;

    RetryRunnable(RetryClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.sendImeiSms();
    }
}
