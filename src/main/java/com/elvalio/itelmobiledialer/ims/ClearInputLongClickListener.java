/*
 * On a long press, clears the activity's number text by passing "" to setNumberText.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ClearInputLongClickListener implements View.OnLongClickListener {
    final SingleChatContactPickerActivity activity;

    ClearInputLongClickListener(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(final View view) {
        activity.setNumberText("");
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
