/*
 * Runnable that shows a short toast with the stored message whenever it runs, using the service as
 * context.
 */
package com.elvalio.itelmobiledialer.service;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

    final DialerService service;
    final String message;

    ToastRunnable(final DialerService service, final String message) {
        super();
        this.service = service;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(this.service, this.message, Toast.LENGTH_SHORT).show();
    }
}
