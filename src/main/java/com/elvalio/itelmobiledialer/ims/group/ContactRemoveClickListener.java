/*
 * Drops a member from the activity's selectedMembers when that member's remove control is tapped,
 * then has the activity rebuild its participant list.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

final class ContactRemoveClickListener implements View.OnClickListener
{
    final CreateGroupFinalizeActivity.MembersAdapter.MemberViewHolder itemHolder;
    final CreateGroupFinalizeActivity.MemberInfo item;

    ContactRemoveClickListener(CreateGroupFinalizeActivity.MembersAdapter.MemberViewHolder itemHolder, CreateGroupFinalizeActivity.MemberInfo item)
    {
        this.itemHolder = itemHolder; this.item = item;
    }

    @Override
    public final void onClick( View v ) {
        // The contains check skips the refresh when the member is already gone, for example after
        // a repeated tap.
        if( itemHolder.adapter.activity.selectedMembers.contains( item.userId ) ) {
            itemHolder.adapter.activity.selectedMembers.remove(item.userId);
            itemHolder.adapter.activity.refreshParticipants();
        }
    }
}
