/*
 * Serves pager pages from a fixed list of CallLogFragment instances, one page per element in list
 * order.
 */
package com.elvalio.itelmobiledialer.calllog;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class CallLogPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private ArrayList<CallLogFragment> fragments;

    public CallLogPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager, ArrayList<CallLogFragment> arrayList) {
        super(fragmentManager);
        this.fragments = arrayList;
    }

    @Override
    public final Fragment getItem(int i) {
        // The index has to be inside the list. The pager asks only for indices below getCount.
        return this.fragments.get(i);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }
}
