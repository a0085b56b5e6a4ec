package com.elvalio.itelmobiledialer.calllog;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.elvalio.pbxdialer.R;

/**
 * onPageSelected(int) restyles the four tab headers for index 0 and index 1. Any other index
 * returns without changes, and the two other callbacks are empty.
 */
final class CallLogPageChangeListener implements ViewPager.OnPageChangeListener {
    final CallLogActivity activity;

    CallLogPageChangeListener(CallLogActivity callLogActivity) {
        this.activity = callLogActivity;
    }

    @Override
    public final void onPageSelected(int position) {
        switch (position) {
            case 0:
                Log.d("CallLogPager", "0");
                // For index 0 the left background is selected, and only allTab's text colour is
                // set, to white.
                this.activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                this.activity.voipCallTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                this.activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                this.activity.missedCallTabContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                this.activity.allTab.setTextColor(this.activity.getResources().getColor(R.color.white));
                return;
            case 1:
                Log.d("CallLogPager", "1");
                // Index 1 marks the second and fourth backgrounds as selected. It resets
                // allTab's text to action_bar_icon_text_color, undoing the white set for index
                // 0.
                this.activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                this.activity.voipCallTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                this.activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                this.activity.missedCallTabContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                this.activity.allTab.setTextColor(this.activity.getResources().getColor(R.color.action_bar_icon_text_color));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
