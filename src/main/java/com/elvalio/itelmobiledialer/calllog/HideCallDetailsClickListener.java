package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class HideCallDetailsClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;

    HideCallDetailsClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity) {
        this.activity = callHistoryDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // The stored path for this call log row is cleared first, then the record views are
        // hidden. 4 is View.INVISIBLE, so the layout keeps their space.
        DataHelper.getInstance(this.activity).clearRecordedFilePath(this.activity.recordId);
        this.activity.audioPlayLayout.setVisibility(4);
        this.activity.shareIcon.setVisibility(4);
        this.activity.shareIcon.setVisibility(4);
        this.activity.emailIcon.setVisibility(4);
        this.activity.othersIcon.setVisibility(4);
    }
}
