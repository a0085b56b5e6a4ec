/*
 * When the text popup closes, puts the field's cursor at the activity's selectionPosition. The
 * copy, paste and select-all handlers set that position before they dismiss.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.EditText;
import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final CallProgressingContactPickerActivity activity;
    final EditText textField;

    PopupDismissListener(CallProgressingContactPickerActivity callProgressingContactPickerActivity, EditText editText) {
        this.activity = callProgressingContactPickerActivity;
        this.textField = editText;
    }

    @Override
    public final void onDismiss() {
        this.textField.setSelection(this.activity.selectionPosition);
    }
}
