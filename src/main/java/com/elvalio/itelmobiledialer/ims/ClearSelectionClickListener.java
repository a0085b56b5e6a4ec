/*
 * Handles one popup action for a number field: a positive mode selects all of the field's text,
 * and any other mode resets the saved selection end to zero and closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

final class ClearSelectionClickListener implements View.OnClickListener {
    final SingleChatContactPickerActivity activity;
    final int selectAllMode;
    final EditText editText;
    final PopupWindow window;

    ClearSelectionClickListener(SingleChatContactPickerActivity activity, int selectAllMode, EditText text, PopupWindow window) {
        this.activity = activity;
        this.selectAllMode = selectAllMode;
        editText = text;
        this.window = window;
    }

    @Override
    public final void onClick(final View view) {
        if(selectAllMode > 0) {
            editText.selectAll();
        } else {
            // RestoreSelectionOnDismissListener reads this field on dismiss, so setting it before
            // dismiss lets that listener move the cursor to position 0.
            activity.savedSelectionEnd = 0;
            window.dismiss();
        }
    }
}
