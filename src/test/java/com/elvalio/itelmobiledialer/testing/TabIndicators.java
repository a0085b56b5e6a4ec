package com.elvalio.itelmobiledialer.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The host's TabHost, which Android lays out: Robolectric's adds each tab's indicator to the
 * TabHost itself, where the main screen's four lie on one another; Android puts it into the
 * host's TabWidget, side by side, and a tap on it selects its tab. This one does the same, and keeps
 * Robolectric's bookkeeping of the tabs (it hosts no activity: the console opens a tab's screen).
 */
@Implements(TabHost.class)
public class TabIndicators extends ShadowTabHost {
    @RealObject private TabHost host;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        View indicator = Shadow.<ShadowTabSpec>extract(spec).getIndicatorAsView();
        // the host would turn the indicator's own layout (its weight in the TabWidget) into its own
        ViewGroup.LayoutParams params = indicator == null ? null : indicator.getLayoutParams();
        super.addTab(spec);
        TabWidget tabs = getTabWidget();
        if (indicator != null && tabs != null) {
            host.removeView(indicator);
            if (params != null) indicator.setLayoutParams(params);
            tabs.addView(indicator);
        }
    }
}
