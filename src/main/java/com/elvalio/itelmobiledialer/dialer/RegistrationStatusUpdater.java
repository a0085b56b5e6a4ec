/*
 * Runnable that sets the given resource as the background of the activity's registration_status
 * image, so the status image can be switched by code posted to the UI thread.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.pbxdialer.R;

final class RegistrationStatusUpdater implements Runnable {

    final int statusResId;
    final InviteFriendsActivity activity;

    RegistrationStatusUpdater(InviteFriendsActivity a, int s) {
        activity = a;
        statusResId = s;
    }

    @Override
    public void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(statusResId);
    }

}
