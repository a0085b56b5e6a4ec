/*
 * Click handler on ProfileActivity that opens CallForwardingActivity with an explicit intent and
 * keeps the profile screen beneath it on the back stack.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

final class ProfileOpenCallForwardListener implements View.OnClickListener {

    final ProfileActivity activity;

    ProfileOpenCallForwardListener(ProfileActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(activity, CallForwardingActivity.class);
        activity.startActivity(intent);
    }

}
