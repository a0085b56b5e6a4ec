/*
 * A tap handler on a group member row that asks the dialer screen to start a video call to that
 * member, then dismisses the members dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class VideoCallClickListener implements View.OnClickListener {

    final String number;
    final GroupMembersDialogFragment.MembersAdapter adapter;

    VideoCallClickListener(GroupMembersDialogFragment.MembersAdapter membersAdapter, String phoneNumber) {
        adapter = membersAdapter;
        number = phoneNumber;
    }

    @Override
    public final void onClick(View v) {
        // The same local dialer action as the voice call, told apart only by the "startvideocall"
        // extra key.
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        i.putExtra("startvideocall", number);
        LocalBroadcastManager.getInstance(adapter.fragment.getActivity()).sendBroadcast(i);
        // The dialog closes at once, whether or not the video call can actually be started.
        adapter.fragment.dismiss();
    }
}
