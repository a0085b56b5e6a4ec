/*
 * Runnable that sends a subscribe for peerId with 0 and the service's sequenceNumber. The current
 * value is sent and then incremented, e.g. 5 is sent and 6 is left; nothing happens when
 * signalling is null.
 */
package com.elvalio.itelmobiledialer.service;

final class SendSequencedMessageTask implements Runnable {
    final DialerCommandReceiver receiver;
    final String peerId;

    SendSequencedMessageTask(DialerCommandReceiver dialerCommandReceiver, String string) {
        super();
        receiver = dialerCommandReceiver;
        peerId = string;
    }

    @Override
    public final void run() {
        if (receiver.service.signalling != null) {
            receiver.service.signalling.sendSubscribe(peerId, 0, receiver.service.sequenceNumber++);
        }
    }
}
