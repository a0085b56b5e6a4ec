/*
 * Refreshes call-forwarding state on click by calling three activity methods in this order:
 * prepareRefresh, requestForwardingStatus, then updateViews.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class CallForwardingRefreshListener implements View.OnClickListener {
    final CallForwardingActivity activity;

    CallForwardingRefreshListener(CallForwardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.prepareRefresh();
        this.activity.requestForwardingStatus();
        this.activity.updateViews();
    }
}
