/*
 * On click, hides the contact list and shows the dialpad; ShowContactListClickListener does the
 * reverse, so only one of the two containers is visible after either one runs.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ShowDialpadClickListener implements View.OnClickListener {
    final SingleChatContactPickerActivity activity;

    ShowDialpadClickListener(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.contactListContainer.setVisibility(View.GONE);
        activity.dialpadContainer.setVisibility(View.VISIBLE);
    }
}
