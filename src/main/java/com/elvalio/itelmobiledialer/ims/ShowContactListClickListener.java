package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ShowContactListClickListener implements View.OnClickListener {
    final SingleChatContactPickerActivity activity;

    ShowContactListClickListener(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // The reverse of ShowDialpadClickListener: the contact list is shown and the dialpad
        // hidden.
        activity.contactListContainer.setVisibility(View.VISIBLE);
        activity.dialpadContainer.setVisibility(View.GONE);
    }
}
