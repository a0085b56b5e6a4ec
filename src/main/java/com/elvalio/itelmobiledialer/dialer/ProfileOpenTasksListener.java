/*
 * Click handler on ProfileActivity that starts TaskListActivity through an explicit intent,
 * passing no extras.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.taskmanagement.TaskListActivity;

final class ProfileOpenTasksListener implements View.OnClickListener {

    final ProfileActivity activity;

    ProfileOpenTasksListener(ProfileActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(activity, TaskListActivity.class);
        activity.startActivity(intent);
    }

}
