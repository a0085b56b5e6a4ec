package com.elvalio.itelmobiledialer.service;

/**
 * Asks the switch for the balance on a worker thread; the answer arrives through updateBalance.
 */
final class BalanceQueryThread extends Thread {

    final DialerService service;

    BalanceQueryThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.signalling != null) {
            service.signalling.queryBalance();
        }
    }
}
