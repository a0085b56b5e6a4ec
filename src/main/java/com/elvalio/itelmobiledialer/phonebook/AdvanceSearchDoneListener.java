package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/**
 * Closes AdvanceSearchActivity when Done is tapped.
 */
final class AdvanceSearchDoneListener implements View.OnClickListener {
    final AdvanceSearchActivity activity;

    AdvanceSearchDoneListener(AdvanceSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
