/*
 * Receives the outcome of a profile update for the activity. On
 * DESIGNATION_INFORMATION_UPDATED_ACTION it hides progress, calls sendDialerIntent with
 * "unpublish" and then "changestatus", shows the success dialog with the KEY_VALUE extra and sets
 * the KEY_UPDATE_PROFILE_ACTION preference to true. A signup intent carrying signup_failed shows a
 * failure alert instead; other intents are ignored.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.pbxdialer.R;

final class ProfileUpdateReceiver extends BroadcastReceiver {
    final AdvanceSearchActivityProfile profile;

    ProfileUpdateReceiver(AdvanceSearchActivityProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("DESIGNATION_INFORMATION_UPDATED_ACTION")) {
            this.profile.dismissProgress();
            this.profile.sendDialerIntent("unpublish");

            try {
                // Blocks the thread running onReceive for one second so the two dialer intents go
                // out a second apart.
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.profile.sendDialerIntent("changestatus");
            this.profile.showResultDialog(this.profile.getString(R.string.update_profile), this.profile.getString(R.string.your_profile_info_updated_successfully), intent.getStringExtra("KEY_VALUE"));
            DialerPrefs.putBoolean("KEY_UPDATE_PROFILE_ACTION", true);
        } else if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction()) && intent.getExtras() != null && intent.getExtras().containsKey("signup_failed")) {
            this.profile.showAlertDialog(this.profile.getString(R.string.update_profile), this.profile.getString(R.string.your_profile_update_failed));
            this.profile.dismissProgress();
        }
    }
}
