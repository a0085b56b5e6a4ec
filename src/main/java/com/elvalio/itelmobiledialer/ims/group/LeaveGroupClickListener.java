/*
 * Leaves the current group. It sends a leavegroup update for groupId with the stored username,
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class LeaveGroupClickListener implements View.OnClickListener
{
    final CreateGroupFinalizeActivity activity;

    LeaveGroupClickListener(CreateGroupFinalizeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick( View v ) {
        // A missing username falls back to an empty string.
        String username =  activity.getSharedPreferences( "PBXDialer", 0 ).getString( "username", "" );
        activity.updateGroupInfo( "leavegroup", activity.groupId, username );
        Intent intent = new Intent();
        activity.setResult( Activity.RESULT_OK, intent );
        activity.finish();
    }
}
