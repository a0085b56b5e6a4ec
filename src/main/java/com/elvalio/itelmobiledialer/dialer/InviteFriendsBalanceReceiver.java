/*
 * Receives broadcasts for InviteFriendsActivity and passes it either a balance string or a
 * registration flag, reading each from the extras by key.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class InviteFriendsBalanceReceiver extends BroadcastReceiver {

    final InviteFriendsActivity activity;

    InviteFriendsBalanceReceiver(InviteFriendsActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one without extras, is ignored.
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String message;
            
            // The balance key takes priority: when present, its string goes to updateBalance and
            // the method returns, so a registration flag in the same bundle is skipped.
            if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
                message = bundle.getString("com.elvalio.itelmobiledialer.message.update_balance");
                activity.updateBalance(message);
                return;
            }
            if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
                // getBoolean returns false when the value is null or is not a boolean.
                boolean registered = bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image");
                activity.updateRegistrationImage(registered);
            }
        }
    }

}
