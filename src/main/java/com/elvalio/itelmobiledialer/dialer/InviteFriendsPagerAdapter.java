package com.elvalio.itelmobiledialer.dialer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.l;
import androidx.fragment.app.v;

/**
 * Adapter for InviteFriendsActivity. The fragment manager goes to the superclass.
 */
final class InviteFriendsPagerAdapter extends v {

    final InviteFriendsActivity activity;

    InviteFriendsPagerAdapter(InviteFriendsActivity a, l fm) {
        super(fm);
        this.activity = a;
    }

    @Override
    public int b() {
        return 1;
    }

    /**
     * Ignores the position and builds a new ContactLoaderFragment on every call.
     */
    @Override
    public Fragment a(int arg0) {
        return new InviteFriendsActivity.ContactLoaderFragment();
    }

}
