/*
 * Opens a chat with the group's admin, using the activity's adminId, when the bound view is
 * tapped.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;

final class OpenChatClickListener implements View.OnClickListener
{
    final CreateGroupFinalizeActivity activity;

    OpenChatClickListener(CreateGroupFinalizeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick( View v ) {
        ChatWindowLauncher.openChat( activity.adminId );
    }
}
