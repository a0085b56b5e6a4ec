/*
 * Receives broadcasts about group creation for the finalize screen. A PROGRESS broadcast shows its
 * status until the status is "done". A group_created broadcast stores the new group id, opens its
 * chat and starts any pending photo upload. Every path that gets past the checks finishes the
 * activity.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class GroupCreatedReceiver extends BroadcastReceiver
{
    final CreateGroupFinalizeActivity activity;

    GroupCreatedReceiver(CreateGroupFinalizeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive( Context context, Intent intent )
    {
        Bundle intentExtras = intent.getExtras();
        // Intents with no extras are ignored.
        if( intentExtras != null )
        {
            if(intentExtras.containsKey( "PROGRESS" ) )
            {
                String status = intentExtras.getString( "PROGRESS" );
                // A progress message with no CALLER_ID or no status is dropped.
                if( intentExtras.getString( "CALLER_ID" ) == null || status == null )
                {
                    return;
                }
                // Any status other than "done" is shown as text and the screen stays open; "done"
                // hides the progress layout and falls through to finish.
                if( !status.equals( "done" ) )
                {
                    activity.progressText.setText( String.valueOf( status ) );
                    return;
                }
                activity.progressLayout.setVisibility(View.GONE);
            }
            else
            {
                if( !intentExtras.containsKey( "com.elvalio.itelmobiledialer.message.group_created" ))
                {
                    return;
                }
                activity.groupId = intentExtras.getString( "com.elvalio.itelmobiledialer.message.group_created" );
                boolean isE2EGroup = false;
                // An IS_ENCRYPTED value of 1 marks an end-to-end group; any other value, including
                // 0 for a missing key, does not.
                if( intentExtras.getInt( "IS_ENCRYPTED" ) == 1 )
                {
                    isE2EGroup = true;
                }
                android.util.Log.e("creategroup", "receive broadcast, e2e:" + isE2EGroup + ", group id:" + activity.groupId + ", group name:" + activity.groupName + ", group type:" + activity.groupType);
                ChatWindowLauncher.launchChat( activity, activity.groupId, true, activity.isSmsChat, isE2EGroup);
                activity.dismissProgressAndFinish();
                // The upload runs only when a picture was picked and changed, and it uses the
                // activity's fields after dismissProgressAndFinish.
                if(activity.imagePath != null && activity.imageChanged )
                {
                    ToastUtil.showInfo( activity.getString(R.string.profilePictureWillBeUploadedInAMoment));
                    activity.uploadGroupPhoto(activity.groupId, activity.imagePath);
                }
            }
            activity.finish();
        }
    }
}
