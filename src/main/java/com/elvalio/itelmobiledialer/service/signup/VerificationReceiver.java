/*
 * Turns verification broadcasts into background work. A first-action broadcast starts a
 * FirstRequestTask with the address to verify. A second-action broadcast also passes the nonce and
 * code to a SecondRequestTask. Each task runs on its own new thread, so onReceive returns without
 * waiting for it.
 */
package com.elvalio.itelmobiledialer.service.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VerificationReceiver extends BroadcastReceiver {
    private final VerificationManager manager;

    VerificationReceiver(VerificationManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing type extra defaults to 0, so such an intent reads the phone extra rather than
        // the email one.
        int type = intent.getIntExtra("PHONE_OR_EMAIL_VERIFICATION_REQUEST_TYPE", 0);
        // Intents with any other action match neither branch and are ignored.
        if ("PHONE_OR_EMAIL_VERIFICATION_FIRST_ACTION".equals(action)) {
            String target;
            if (type == 0) {
                target = intent.getStringExtra("PHONE_TO_VERIFY");
            } else {
                target = intent.getStringExtra("EMAIL_TO_VERIFY");
            }
            new Thread(manager.new FirstRequestTask(target, type)).start();
        } else if ("PHONE_OR_EMAIL_VERIFICATION_SECOND_ACTION".equals(action)) {
            String target;
            if (type == 0) {
                target = intent.getStringExtra("PHONE_TO_VERIFY");
            } else {
                target = intent.getStringExtra("EMAIL_TO_VERIFY");
            }
            String nonce = intent.getStringExtra("PHONE_OR_EMAIL_VERIFICATION_NONCE");
            String code = intent.getStringExtra("PHONE_OR_EMAIL_VERIFICATION_CODE");
            new Thread(manager.new SecondRequestTask(target, nonce, code, type)).start();
        }
    }
}
