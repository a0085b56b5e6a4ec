/*
 * Pager adapter with exactly one page, which holds a ContactLoaderFragment.
 */
package com.elvalio.itelmobiledialer.dialer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

final class InviteFriendsPagerAdapter extends FragmentPagerAdapter {

    final InviteFriendsActivity activity;

    InviteFriendsPagerAdapter(InviteFriendsActivity a, FragmentManager fm) {
        super(fm);
        this.activity = a;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Fragment getItem(int arg0) {
        // The position is ignored and each call builds a new fragment; FragmentPagerAdapter calls
        // this only when the page's fragment does not exist yet.
        return new InviteFriendsActivity.ContactLoaderFragment();
    }

}
