package com.elvalio.itelmobiledialer.service;

import android.util.Log;

final class PauseRegistrationRunnable implements Runnable {

    final DialerService service;

    PauseRegistrationRunnable(final DialerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            Log.i("DialerService", "PauseRegistration pausing registration now...");

            // Pauses first, then cancels the pending alarm if an alarm manager exists. Any
            // exception is printed and dropped.
            new PauseRegistrationTask(service).run();
            if (service.alarmManager != null) {

                service.alarmManager.cancel(service.pendingIntent);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
