/*
 * Wakes SIP signalling after a push arrives. If the STUN switch address is usable and SipProvider
 * is not registered, it first sends a register with 60. Then, if the registrar is alive and
 * registered, it resumes registration. If there is no signalling or its registration is inactive,
 * it rebuilds signalling through initSignalling instead.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class PushWakeupRunnable implements Runnable {

    final DialerService service;

    PushWakeupRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            if (service.signalling != null) {
                if (!SipProvider.getStunInfo().isSwitchIpIntAndPortInvalid()
                        && !SipProvider.registered) {
                    Log.i("DialerService", "GOT_PUSH sending registration");
                    service.signalling.sendRegister(60);
                }
            }

            if (service.signalling != null && service.signalling.isRegistrarAlive() && service.signalling.isRegistered()) {
                Log.i("DialerService", "GOT_PUSH resuming registration");
                service.signalling.startRegistrationNow();
            } else if (service.signalling == null || !service.signalling.isRegistrationActive()) {
                Log.i("DialerService", "GOT_PUSH restarting SIPProvider");
                service.initSignalling();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
