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
            AdvanceSearchActivityProfile.changeStatus(this.profile, "unpublish");

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AdvanceSearchActivityProfile.changeStatus(this.profile, "changestatus");
            AdvanceSearchActivityProfile.showResultDialog(this.profile, this.profile.getString(R.string.update_profile), this.profile.getString(R.string.your_profile_info_updated_successfully), intent.getStringExtra("KEY_VALUE"));
            DialerPrefs.putBoolean2("KEY_UPDATE_PROFILE_ACTION", true);
        } else if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction()) && intent.getExtras() != null && intent.getExtras().containsKey("signup_failed")) {
            AdvanceSearchActivityProfile.showErrorDialog(this.profile, this.profile.getString(R.string.update_profile), this.profile.getString(R.string.your_profile_update_failed));
            this.profile.dismissProgress();
        }
    }
}
