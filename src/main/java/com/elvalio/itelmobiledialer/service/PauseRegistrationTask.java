/*
 * Runnable that pauses SIP registration while no call is active. It stops registration, sends a
 * register with 0 and a closed status, and updates the registration image, status text and number.
 * It then waits half a second, clears both registered flags and releases the wifi and wake locks
 * if held.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.CallState;

final class PauseRegistrationTask implements Runnable {
    final DialerService service;

    PauseRegistrationTask(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void run() {
        if (service.signalling == null) {
            return;
        }
        // Only pause while no call is in progress
        if (SipProvider.callState == CallState.INITIATING
                || SipProvider.callState == CallState.READY) {
            Log.i("DialerService", "Pausing registration...");
            service.signalling.stopRegistration();
            service.signalling.sendRegister(0);
            service.signalling.sendClosedStatus();
            service.updateRegistrationImage(false);
            service.sendDisplayStatus(service.getStatusText(2));
            service.sendNumberUpdate("");
            try {
                // The 500 ms wait comes before the registered flags are cleared; an interruption
                // is only printed and the run goes on.
                Thread.sleep(500);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            SipProvider.registered = false;
            SipProvider.registered2 = false;
            if (service.wifiLock != null && service.wifiLock.isHeld()) {
                service.wifiLock.release();
            }
            if (service.wakeLock != null && service.wakeLock.isHeld()) {
                service.wakeLock.release();
            }
        }
    }
}
