/*
 * Marks the dialer as ready by setting the static DialerService.dialerReady flag on any broadcast
 * this receiver gets. The intent and the held service reference are not read.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DialerReadyReceiver extends BroadcastReceiver {

    final DialerService service;

    DialerReadyReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DialerService.dialerReady = true;
    }
}
