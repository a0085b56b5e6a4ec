package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's own "outgoingcall" broadcast sent just before a call-through dial, and marks
 * that native call as placed by the app, so receiver.OutgoingCallReceiver lets it through.
 */
final class OutgoingCallReceiver extends BroadcastReceiver {

    final DialerService service;

    OutgoingCallReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DialerService.placingNativeCall = true;
    }
}
