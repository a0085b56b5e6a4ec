/*
 * A tap handler on a group member row that asks the dialer screen to remove that member from the
 * group, then dismisses the members dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class RemoveMemberClickListener implements View.OnClickListener {

    final String number;
    final GroupMembersDialogFragment.MembersAdapter adapter;

    RemoveMemberClickListener(GroupMembersDialogFragment.MembersAdapter membersAdapter, String phoneNumber) {
        adapter = membersAdapter;
        number = phoneNumber;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The extra is a two-element array in fixed order, group id first and member number
        // second, which the receiver must read by position.
        intent.putExtra("removegroupmember", new String[]{adapter.fragment.groupId, number});
        LocalBroadcastManager.getInstance(adapter.fragment.getActivity()).sendBroadcast(intent);
        // The dialog closes right away and does not wait for the removal to succeed.
        adapter.fragment.dismiss();
    }
}
