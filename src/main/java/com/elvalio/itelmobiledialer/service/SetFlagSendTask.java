/*
 * Runnable that looks up the session for callerId in the registry returned by
 * SessionRegistry.getOrCreate for the service's signalling. It sets that session's media flag to 1
 * and then sends an invite carrying the payload wrapped in a ByteArray.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.session.Session;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;
import com.elvalio.itelmobiledialer.util.ByteArray;

final class SetFlagSendTask implements Runnable {
    final String payload;
    final String callerId;
    final DialerService service;

    SetFlagSendTask(DialerService dialerService, String callerId, String payload) {
        super();
        service = dialerService;
        this.callerId = callerId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Session session = SessionRegistry.getOrCreate(service.signalling).findSession(callerId);

        // With no session for callerId, the flag is left alone and no invite is sent.
        if (session != null) {
            session.media.flag = 1;
            service.signalling.sendInvite(callerId, new ByteArray(payload));
        }
    }
}
