/*
 * Reacts to two broadcasts on the profile screen. An image-updated message reloads the profile
 * picture. A designation update splits its "|"-separated value into stored profile preferences,
 * refreshes presence with an unpublish and then a changestatus intent, reloads the profile and
 * broadcasts info_update_success to the dialpad.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.regex.Pattern;

final class ProfileUpdateReceiver extends BroadcastReceiver {
    final ProfileActivity activity;

    ProfileUpdateReceiver(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean first = true;
        Intent intent2;
        if ("com.elvalio.itelmobiledialer.messageintent".equals(intent.getAction())) {
            if (intent.getExtras() != null && intent.hasExtra("image_updated")) {
                this.activity.loadProfilePicture();
            }
        } else if (intent.getAction().equals("DESIGNATION_INFORMATION_UPDATED_ACTION")) {
            // Pattern.quote makes "|" literal, and limit -1 keeps trailing empty parts so
            // positions stay fixed. The last part is the full name; the parts before it are joined
            // in reverse order with a comma and line break, and blank parts are skipped. For
            // A|B|C|D|E|Bob this gives USER_INFO E, D, C, B, A on separate lines, FULL_NAME Bob,
            // Ministry A, OFFICE_NAME C and DESIGNATION E.
            String[] parts = intent.getStringExtra("KEY_VALUE").split(Pattern.quote("|"), -1);
            StringBuilder stringBuilder = new StringBuilder();
            for (int length = parts.length - 2; length >= 0; length--) {
                if (parts[length].trim().length() != 0) {
                    if (first) {
                        stringBuilder.append(parts[length].trim());
                        first = false;
                    } else {
                        stringBuilder.append(",\n");
                        stringBuilder.append(parts[length].trim());
                    }
                }
            }
            if (parts.length > 0) {
                this.activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("FULL_NAME", parts[parts.length - 1]).apply();
            }
            // With exactly five parts, parts[4] is also the last part, so the full name doubles as
            // DESIGNATION.
            if (parts.length >= 5) {
                this.activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("DESIGNATION", parts[4]).putString("Ministry", parts[0]).putString("OFFICE_NAME", parts[2]).putString("USER_INFO", stringBuilder.toString()).apply();
            }
            this.activity.sendDialerGuiIntent("unpublish");
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.activity.sendDialerGuiIntent("changestatus");
            this.activity.loadProfile();
            intent2 = new Intent("com.elvalio.dialer.dialpad_intent_filter");
            intent2.putExtra("com.anwarnet.yew.message.update_info_status", "info_update_success");
            LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent2);
        }
    }
}
