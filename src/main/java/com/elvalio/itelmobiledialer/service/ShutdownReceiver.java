package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On device shutdown the session is reset, as when the task is removed.
 */
final class ShutdownReceiver extends BroadcastReceiver {

    final DialerService service;

    ShutdownReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.resetSession();
    }
}
