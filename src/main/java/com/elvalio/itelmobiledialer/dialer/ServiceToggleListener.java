/*
 * Handles taps on the all-calls bubble toggle. Depending on the status passed in, it either
 * refuses the change or sends a follow-me ON or OFF request for the user through
 * BubbleToneToggler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.bubbletone.BubbleToneToggler;
import com.elvalio.pbxdialer.R;

final class ServiceToggleListener implements View.OnClickListener {
    final ProfileActivity activity;
    final String status;

    ServiceToggleListener(ProfileActivity profileActivity, String status) {
        this.activity = profileActivity;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        // An empty status blocks turning the toggle on: it shows a purchased-number notice and
        // unchecks the toggle. Turning it off then sends nothing.
        if (this.status.length() == 0) {
            if (this.activity.allCallsBubbleToggle.isChecked()) {
                Toast.makeText(this.activity.getApplicationContext(), R.string.the_service_is_available_for_users_with_purchased_number, Toast.LENGTH_SHORT).show();
                this.activity.allCallsBubbleToggle.setChecked(false);
                return;
            }
        } else if (this.activity.allCallsBubbleToggle.isChecked()) {
            new BubbleToneToggler(this.activity).requestFollowMe(this.activity.username, "ON");
        } else {
            new BubbleToneToggler(this.activity).requestFollowMe(this.activity.username, "OFF");
        }
    }
}
