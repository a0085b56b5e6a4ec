package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import androidx.e.a.a;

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
        intent.putExtra("removegroupmember", new String[]{adapter.fragment.groupId, number});
        a.a(adapter.fragment.s()).a(intent);
        adapter.fragment.b();
    }
}
