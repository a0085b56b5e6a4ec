/*
 * On a long press, opens the activity's clipboard popup for its number view with the pressed view
 * and application context, and returns the popup's result as whether the press was consumed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ContactLongClickListener implements View.OnLongClickListener {
    final SingleChatContactPickerActivity activity;

    ContactLongClickListener(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(final View view) {
        return SingleChatContactPickerActivity.showClipboardPopup(activity, view, activity.numberView, activity.getApplicationContext());
    }
}
