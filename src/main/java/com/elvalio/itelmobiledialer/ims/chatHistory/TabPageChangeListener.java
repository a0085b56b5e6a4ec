/*
 * Keeps the tab headers and the search target in step with the pager. Each page selection clears
 * the search box, swaps the selected background and text colour between the two tabs, and points
 * currentFragment at the fragment for that page.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import androidx.viewpager.widget.ViewPager;

import com.elvalio.pbxdialer.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final MessageHistoriesHolderActivity activity;

    TabPageChangeListener(MessageHistoriesHolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        // Clearing the text runs SearchTextWatcher before currentFragment changes below, so the
        // empty string goes to the page being left.
        activity.searchEditText.setText("");
        // Only positions 0 and 1 are handled; any other position leaves the tabs and
        // currentFragment as they were.
        switch (position)
        {
            case 0:
                activity.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right);

                activity.messagesTab
                        .setTextColor(activity.getResources().getColor(R.color.white));
                activity.inFutureTab.setTextColor(activity.getResources()
                        .getColor(R.color.action_bar_icon_text_color));

                // From here on, search text goes to the chat fragment.
                activity.currentFragment = activity.chatFragment;
                break;

            case 1:
                activity.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);

                activity.messagesTab.setTextColor(activity.getResources().getColor(R.color.action_bar_icon_text_color));
                activity.inFutureTab.setTextColor(activity.getResources().getColor(R.color.white));

                // From here on, search text goes to the future-messages fragment.
                activity.currentFragment = activity.futureFragment;
                break;
        }

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }
}
