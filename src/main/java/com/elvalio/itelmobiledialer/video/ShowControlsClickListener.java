package com.elvalio.itelmobiledialer.video;

import android.view.View;

/**
 * Brings the hidden call controls back, or keeps visible ones up for another idle period.
 */
final class ShowControlsClickListener implements View.OnClickListener {
    final VideoCallFrameActivity activity;

    ShowControlsClickListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onSingleTap();
    }
}
