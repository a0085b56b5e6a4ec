/*
 * On click, dials the activity's savedText, which ContactCheckListener sets to the last checked
 * contact's number and clears to null on uncheck.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class DialSavedNumberClickListener implements View.OnClickListener {
    final SingleChatContactPickerActivity activity;

    DialSavedNumberClickListener(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.dialNumber(activity.savedText);
    }
}
