/*
 * Receives balance broadcasts for ProfileActivity, and when the text has a value after a colon it
 * formats that value and asks the activity to refresh its balance.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class ProfileBalanceReceiver extends BroadcastReceiver {

    final ProfileActivity activity;

    ProfileBalanceReceiver(ProfileActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
            final String balanceString = bundle.getString("com.elvalio.itelmobiledialer.message.update_balance");
            if (balanceString != null && balanceString.length() > 0) {
                // For "Balance: 12.50 USD", removing USD and splitting on colons gives ["Balance",
                // " 12.50 "], and trimming the second part gives "12.50".
                final String[] split = balanceString.replaceAll("USD", "").split(":");
                int length = split.length;
                // Text with no colon, and empty text, never reach refreshBalance.
                if (length > 1) {
                    final String balance = split[1].trim();
                    String.format("%s", ProfileActivity.formatBalance(balance));
                    activity.refreshBalance();
                } else if (SipProvider.balance != null) {
                    SipProvider.balance.length();
                }
            } else if (SipProvider.balance != null) {
                SipProvider.balance.length();
            }
        }
    }

}
