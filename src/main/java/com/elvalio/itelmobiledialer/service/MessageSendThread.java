/*
 * Thread that first posts a StopServiceRunnable built around itself to the service handler. It
 * then passes target, the payload as a ByteArray, flag and priority to signalling.invite when
 * signalling is set.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ByteArray;

final class MessageSendThread extends Thread {
    final String target;
    final boolean flag;
    final DialerService service;
    final String payload;
    final int priority;

    MessageSendThread(DialerService dialerService, String target, String payload, boolean flag, int priority) {
        super();
        service = dialerService;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
        this.priority = priority;
    }

    @Override
    public final void run() {
        // The post comes before the null check, so it is queued even when no invite is sent.
        service.serviceHandler.post(new StopServiceRunnable(this));
        if (service.signalling != null) {
            service.signalling.invite(target, new ByteArray(payload), flag, priority);
        }
    }
}
