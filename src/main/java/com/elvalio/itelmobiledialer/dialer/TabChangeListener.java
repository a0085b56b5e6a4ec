/*
 * Records each tab change on the root activity and in its preferences. On tab tid2 it also resets
 * the stored missed-call count to zero and refreshes the badges.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.util.Log;
import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener {
    final RootActivity activity;

    TabChangeListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onTabChanged(String tabId) {
        // The field is set first because the stored value, the log and the check below all read
        // it.
        this.activity.currentTabId = tabId;
        this.activity.preferences.edit().putString("current_tab_id", this.activity.currentTabId).apply();
        Log.e("tabid", this.activity.currentTabId);
        if (this.activity.currentTabId.equals("tid2")) {
            this.activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putInt("missedcall", 0).apply();
            this.activity.updateBadges();
        }
    }
}
