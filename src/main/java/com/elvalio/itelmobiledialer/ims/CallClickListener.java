/*
 * A tap handler on a group member row that asks the dialer screen to place a voice call to that
 * member, then dismisses the members dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class CallClickListener implements View.OnClickListener {

    final String number;
    final GroupMembersDialogFragment.MembersAdapter adapter;

    CallClickListener(GroupMembersDialogFragment.MembersAdapter membersAdapter, String phoneNumber) {
        adapter = membersAdapter;
        number = phoneNumber;
    }

    @Override
    public final void onClick(View v) {
        // The request goes out only as a local broadcast with this action, so it reaches receivers
        // registered inside this app through LocalBroadcastManager.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The "startcall" extra carries the raw number from the member row.
        intent.putExtra("startcall", number);
        LocalBroadcastManager.getInstance(adapter.fragment.getActivity()).sendBroadcast(intent);
        adapter.fragment.dismiss();
    }
}
