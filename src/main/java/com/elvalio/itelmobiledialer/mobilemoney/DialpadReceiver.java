package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the dialer's balance and registration state (DialerService's dialpad broadcasts) in the
 * money screen's header.
 */
final class DialpadReceiver extends BroadcastReceiver {
    final MoneyTransferActivity activity;

    DialpadReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if (extras.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
            activity.setInfoText(extras.getString("com.elvalio.itelmobiledialer.message.update_balance"));
        }
        if (extras.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
            activity.setRegistrationStatus(extras.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
        }
    }
}
