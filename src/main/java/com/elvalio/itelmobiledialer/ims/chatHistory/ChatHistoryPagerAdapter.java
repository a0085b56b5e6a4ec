package com.elvalio.itelmobiledialer.ims.chatHistory;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Serves pages straight from the given list: getItem(position) returns fragments.get(position)
 * and getCount() returns its size, so list order is page order.
 */
public final class ChatHistoryPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public ChatHistoryPagerAdapter(FragmentManager fm, ArrayList<Fragment> f) {
        super(fm);
        fragments = f;


    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
