/*
 * Handles Select All in the dial field's popup. With a positive limit it selects the whole field.
 * Otherwise it resets selectionPosition to 0 and dismisses the popup.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

final class SelectAllClickListener implements View.OnClickListener {
    final CallProgressingContactPickerActivity activity;
    final int limit;
    final EditText textField;
    final PopupWindow popup;

    SelectAllClickListener(CallProgressingContactPickerActivity callProgressingContactPickerActivity, int i, EditText editText, PopupWindow popupWindow) {
        this.activity = callProgressingContactPickerActivity;
        this.limit = i;
        this.textField = editText;
        this.popup = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        if (this.limit > 0) {
            this.textField.selectAll();
            // Returning here skips the dismiss, so the popup stays open while the whole text is
            // selected.
            return;
        }
        this.activity.selectionPosition = 0;
        this.popup.dismiss();
    }
}
