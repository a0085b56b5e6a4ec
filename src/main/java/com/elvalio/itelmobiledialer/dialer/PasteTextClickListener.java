/*
 * Handles the Paste item of the dial field's text popup. It reads the clipboard into the
 * activity's pendingNumber and inserts that text only if it is all digits, then stores the cursor
 * position after the pasted text and dismisses the popup. Non-numeric content leaves the field
 * unchanged and shows a toast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class PasteTextClickListener implements View.OnClickListener {
    final CallProgressingContactPickerActivity activity;
    final Context context;
    final PopupWindow popup;
    final EditText textField;
    /**
     * Used as the field's text length, because the kept text is cut at this index before splicing.
     */
    final int maxLength;

    PasteTextClickListener(CallProgressingContactPickerActivity callProgressingContactPickerActivity, Context context, PopupWindow popupWindow, EditText editText, int i) {
        this.activity = callProgressingContactPickerActivity;
        this.context = context;
        this.popup = popupWindow;
        this.textField = editText;
        this.maxLength = i;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (Build.VERSION.SDK_INT < 11) {
                this.activity.pendingNumber = ((ClipboardManager) this.context.getSystemService("clipboard")).getText().toString();
            } else {
                ClipData primaryClip = ((android.content.ClipboardManager) this.context.getSystemService("clipboard")).getPrimaryClip();
                // An empty clipboard dismisses the popup at once and leaves pendingNumber as it
                // was.
                if (primaryClip == null) {
                    this.popup.dismiss();
                    return;
                }
                this.activity.pendingNumber = primaryClip.getItemAt(0).getText().toString();
            }
        } catch (Exception e2) {
            // Any failure, such as a clip item with no text, becomes an empty string, which the
            // digit check below rejects.
            e2.printStackTrace();
            this.activity.pendingNumber = "";
        }
        // The pattern needs at least one digit, so an empty string takes the toast branch.
        if (this.activity.pendingNumber.matches("[0-9]+")) {
            int selectionStart = this.textField.getSelectionStart();
            int selectionEnd = this.textField.getSelectionEnd();
            // A selection spanning maxLength characters replaces the whole text with the pasted
            // digits.
            if (selectionEnd - selectionStart == this.maxLength) {
                this.textField.setText(this.activity.pendingNumber);
            } else {
                // Otherwise the digits replace the selection. For example, text 12345 with
                // selection 1..3 and clip 9 gives 1945, and the cursor goes to 1 + 1 = 2.
                CharSequence subSequence = this.textField.getText().subSequence(0, this.maxLength);
                this.textField.setText(new StringBuilder("").append(subSequence, 0, selectionStart).append(this.activity.pendingNumber).append(subSequence, selectionEnd, this.maxLength));
            }
            this.activity.selectionPosition = this.activity.pendingNumber.length() + selectionStart;
        } else {
            Toast.makeText(this.context, R.string.non_numeric_characters, Toast.LENGTH_SHORT).show();
        }
        this.popup.dismiss();
    }
}
