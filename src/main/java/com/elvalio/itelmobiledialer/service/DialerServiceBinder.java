/*
 * Binds a caller's Context to the local DialerService and hands out the service object once
 * Android reports the connection. bind and unbind toggle the bound flag around bindService and
 * unbindService. DialerServiceConnection fills in service and wakes a waiter on the shared lock.
 * getService blocks its caller until that happens, so calling it on the main thread would block
 * the thread that delivers the connection callback.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

public final class DialerServiceBinder {

    /**
     * Volatile because the connection callback writes it while getService polls it from other
     * threads.
     */
    volatile DialerService service = null;
    /**
     * Set as soon as binding is requested, not when the connection arrives; cleared by unbind or
     * by a disconnect.
     */
    volatile boolean bound = false;
    private Context context = null;
    final Object lock = new Object();
    private ServiceConnection connection = new DialerServiceConnection(this);

    public DialerServiceBinder(Context context) {
        this.context = context;
    }

    public final DialerServiceBinder bind() {
        // Repeated calls while bound do nothing, so bindService runs once per bind and unbind
        // cycle.
        if (!bound) {
            Log.d("DialerServiceBinder", "Requested for binding service");
            Intent serviceIntent = new Intent(context, DialerService.class);
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
            bound = true;
            Log.d("DialerServiceBinder", "Requested for binding service");
        }
        return this;
    }


    public final void unbind() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
            Log.d("DialerServiceBinder", "Service unbinded");
        }
    }

    public final DialerService getService() {
        if (bound) {
            Log.d("DialerServiceBinder", "Get bounded service");
            int repetition = 0;

            // Waits up to 20 seconds for the service connection
            while (service == null) {
                Log.d("DialerServiceBinder", "Service not yet connected");
                synchronized (lock) {
                    try {
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                repetition++;
                // After twenty timed waits without a connection the loop stops; the result is null
                // unless the service arrived during the last wait.
                if (repetition == 20) {
                    return service;
                }
            }
            Log.d("DialerServiceBinder", "Returning service object");
            return service;
        } else {
            // Before bind or after a disconnect, the caller gets null without any waiting.
            return null;
        }
    }
}
