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
        // hidden. INVISIBLE keeps their space in the layout.
        DataHelper.getInstance(this.activity).clearRecordedFilePath(this.activity.recordId);
        this.activity.audioPlayLayout.setVisibility(View.INVISIBLE);
        this.activity.shareIcon.setVisibility(View.INVISIBLE);
        this.activity.shareIcon.setVisibility(View.INVISIBLE);
        this.activity.emailIcon.setVisibility(View.INVISIBLE);
        this.activity.othersIcon.setVisibility(View.INVISIBLE);
    }
}
