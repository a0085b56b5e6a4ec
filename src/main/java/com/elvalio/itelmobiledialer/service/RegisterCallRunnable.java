/*
 * Runnable that registers a call for a number with signalling, and skips when signalling is null.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.DialerUtils;

final class RegisterCallRunnable implements Runnable {

    final DialerService service;
    final String callId;
    final String number;
    final boolean video;
    final int type;

    RegisterCallRunnable(final DialerService service, final String callId, final String number,
                         final boolean video, final int type) {
        super();
        this.service = service;
        this.callId = callId;
        this.number = number;
        this.video = video;
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.service.signalling == null) {
            return;
        }
        // The third argument joins the number, the current millis and a random non-negative int as
        // text. For example, number 1001, millis 5000 and random 42 give 1001500042.
        this.service.signalling.registerCall(callId, number, number + System.currentTimeMillis() + DialerUtils.randomNonNegativeInt(), video, type);
    }
}
