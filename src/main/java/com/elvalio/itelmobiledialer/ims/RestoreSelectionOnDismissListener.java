/*
 * When the popup closes, moves the field's cursor to the activity's savedSelectionEnd, which the
 * paste action sets after inserting and the clear action resets to 0.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.EditText;
import android.widget.PopupWindow;

final class RestoreSelectionOnDismissListener implements PopupWindow.OnDismissListener {
    final SingleChatContactPickerActivity activity;
    final EditText editText;

    RestoreSelectionOnDismissListener(SingleChatContactPickerActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void onDismiss() {
        editText.setSelection(activity.savedSelectionEnd);
    }
}
