package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.pbxdialer.R;

final class PhoneBookPageChangeListener implements ViewPager.OnPageChangeListener {
    final PhoneBookActivity activity;

    PhoneBookPageChangeListener(PhoneBookActivity activity) {
        this.activity = activity;
    }

    // Scroll state changed: hide the scroll hint once the pager is idle
    @Override
    public final void onPageScrollStateChanged(int state) {
        // The hint is made INVISIBLE, so it keeps its layout space after hiding.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            View scrollHint = this.activity.findViewById(R.id.scroll_text);
            if (scrollHint != null && scrollHint.getVisibility() == View.VISIBLE) {
                scrollHint.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Scroll offsets during a drag need no handling.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Page selected: update tab backgrounds and the visible action buttons
    @Override
    public final void onPageSelected(int position) {
        // Page 0 selects the left tab and page 1 the right one; any other index changes nothing.
        // At most one of the add-favourite and new-group buttons is shown; the POLICE brand never
        // shows the new-group button.
        switch (position) {
            case 0:
                this.activity.allTabLabel.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                this.activity.favouritesTabContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                this.activity.addFavButton.setVisibility(View.GONE);
                this.activity.createNewGroupButton.setVisibility(ServerConfig.brand == DialerService.DialerBrand.POLICE ? View.GONE : View.VISIBLE);
                this.activity.allTab.setTextColor(this.activity.getResources().getColor(R.color.white));
                return;
            case 1:
                this.activity.allTabLabel.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                this.activity.favouritesTabContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                this.activity.allTab.setTextColor(this.activity.getResources().getColor(R.color.action_bar_icon_text_color));
                this.activity.addFavButton.setVisibility(View.VISIBLE);
                this.activity.createNewGroupButton.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }
}
