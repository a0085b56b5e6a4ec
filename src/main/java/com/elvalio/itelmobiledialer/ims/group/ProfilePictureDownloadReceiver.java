/*
 * Reloads the group photo on the finalize screen when a broadcast reports that a group profile
 * picture download finished. Other broadcasts are ignored, and the check looks only at whether the
 * extra is present, not at its value.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.util.SignalBroadcaster;

final class ProfilePictureDownloadReceiver extends BroadcastReceiver
{
    final CreateGroupFinalizeActivity activity;

    ProfilePictureDownloadReceiver(CreateGroupFinalizeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive( Context context, Intent intent )
    {
        if( intent.hasExtra(  SignalBroadcaster.SignalType.GROUP_PROFILE_PICTURE_DOWNLOAD_FINISHED.toString()) )
        {
            activity.loadGroupPhoto(activity.groupId);
        }
    }
}
