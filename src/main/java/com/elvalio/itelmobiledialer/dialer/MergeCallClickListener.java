package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Merge button of the call screen: joins the running calls into one conference.
 */
final class MergeCallClickListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    MergeCallClickListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.sendCallMerge();
    }
}
