/*
 * Routes broadcasts to the root activity by the first matching key in the intent extras. Keys are
 * tested in a fixed order and the first match wins, so an intent carrying both exit and
 * show_tab_notification only logs out. Each branch calls one activity action: a dialog for the
 * operator code, network loss or a manual update, logout, tab badges, a balance refresh or the
 * status text. An intent with no extras or no known key does nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class RootActivityReceiver extends BroadcastReceiver {
    final RootActivity activity;

    RootActivityReceiver(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getExtras returns null when the intent carries no extras, which is why the check below
        // is needed.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("get_operator")) {
                activity.showOperatorCodeDialog();
                return;
            } else if (bundle.containsKey("newtork_unavialble")) {
                RootActivity.postNetworkDialog(activity);
                return;
            } else if (bundle.containsKey("exit")) {
                activity.logoutAndFinish();
                return;
            } else if (bundle.containsKey("show_tab_notification")) {
                activity.updateBadges();
                return;
            } else if (bundle.containsKey("check_for_update")) {
                RootActivity.showManualUpdateDialog(activity);
                return;
            } else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {

                String value = bundle.getString("com.elvalio.itelmobiledialer.message.update_balance");
                if(value != null && value.length() > 0) {
                    value = value.replaceAll("USD", "");
                    String[] parts = value.split(":");
                    if(parts.length > 1) {
                        parts[1].trim();
                    } else {
                        if(SipProvider.balance != null) {
                            SipProvider.balance.length();
                        }
                    }
                    activity.updateBalance();
                    return;
                } else {
                    if(SipProvider.balance != null) {
                        SipProvider.balance.length();
                    }
                    activity.updateBalance();
                    return;
                }

            } else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_display_status")) {
                // getString returns null if this extra is not a String, and setStatus then
                // receives that null.
                activity.setStatus(bundle.getString("com.elvalio.itelmobiledialer.message.update_display_status"));
            }
        }
    }
}
