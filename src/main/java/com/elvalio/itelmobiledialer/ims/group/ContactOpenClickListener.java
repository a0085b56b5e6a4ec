/*
 * Opens a chat with the member shown in a members-list row when that row is tapped, using the
 * member's userId; the stored view holder is not read here.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;

final class ContactOpenClickListener implements View.OnClickListener
{
    final CreateGroupFinalizeActivity.MembersAdapter.MemberViewHolder itemHolder;
    final CreateGroupFinalizeActivity.MemberInfo item;

    ContactOpenClickListener(CreateGroupFinalizeActivity.MembersAdapter.MemberViewHolder itemHolder, CreateGroupFinalizeActivity.MemberInfo item)
    {
        this.itemHolder = itemHolder; this.item = item;
    }

    @Override
    public final void onClick( View v ) {
        ChatWindowLauncher.openChat( item.userId );
    }
}
