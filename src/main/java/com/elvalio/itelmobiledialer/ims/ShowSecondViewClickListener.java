package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ShowSecondViewClickListener implements View.OnClickListener {
    final SingleChatContactPickerActivity activity;

    ShowSecondViewClickListener(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // The reverse of ShowFirstViewClickListener: the contact list is shown and the dialpad
        // hidden.
        activity.contactListContainer.setVisibility(View.VISIBLE);
        activity.dialpadContainer.setVisibility(View.GONE);
    }
}
