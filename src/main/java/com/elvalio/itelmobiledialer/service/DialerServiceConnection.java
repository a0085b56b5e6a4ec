/*
 * Receives Android's binding callbacks for DialerServiceBinder. On connect it unwraps the local
 * binder into the binder's service field and wakes one thread waiting in getService. On disconnect
 * it clears both service and bound.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class DialerServiceConnection implements ServiceConnection {

    final DialerServiceBinder binder;

    DialerServiceConnection(DialerServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onServiceConnected(ComponentName name,
                                   IBinder service) {
        // The cast requires the bound service to return a DialerService.LocalBinder.
        binder.service = ((DialerService.LocalBinder) service)
                .getService();
        Log.d("DialerServiceBinder",
                "Service connected");
        synchronized (binder.lock) {
            try {
                binder.lock.notify();
                Log.d("DialerServiceBinder",
                        "Releasing Service Lock");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("DialerServiceBinder",
                "Service disconnected");
        binder.service = null;
        // Clearing bound makes later getService calls return null at once, until bind is called
        // again.
        binder.bound = false;
    }
}
