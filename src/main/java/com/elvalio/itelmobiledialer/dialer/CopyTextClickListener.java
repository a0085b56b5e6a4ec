/*
 * Handles the Copy item of the dial field's text popup. It copies the selected span to the system
 * clipboard, stores the selection end in the activity's selectionPosition and always dismisses the
 * popup. The dismiss listener in this package reads selectionPosition to place the cursor.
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

final class CopyTextClickListener implements View.OnClickListener {
    final CallProgressingContactPickerActivity activity;
    /**
     * Copying happens only when this is positive; zero or less just resets selectionPosition to 0
     * before dismissing.
     */
    final int limit;
    final EditText textField;
    final Context context;
    final PopupWindow popup;

    CopyTextClickListener(CallProgressingContactPickerActivity callProgressingContactPickerActivity, int i, EditText editText, Context context, PopupWindow popupWindow) {
        this.activity = callProgressingContactPickerActivity;
        this.limit = i;
        this.textField = editText;
        this.context = context;
        this.popup = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        if (this.limit > 0) {
            int selectionStart = this.textField.getSelectionStart();
            int selectionEnd = this.textField.getSelectionEnd();
            // The cursor is set to the selection end, so after dismissal it stays where the
            // selection finished.
            this.activity.selectionPosition = selectionEnd;
            // An empty selection copies nothing and shows no toast, but the popup is still
            // dismissed.
            if (selectionEnd != selectionStart) {
                String toString = this.textField.getText().toString();
                // min and max cover a backwards selection, e.g. start 5 and end 2 copy the
                // characters at indexes 2 to 4.
                toString = toString.substring(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
                try {
                    // API levels below 11 offer only the older text-only clipboard service; later
                    // levels take a ClipData with a label.
                    if (Build.VERSION.SDK_INT < 11) {
                        ((ClipboardManager) this.context.getSystemService("clipboard")).setText(toString);
                    } else {
                        ((android.content.ClipboardManager) this.context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Copied Text", toString));
                    }
                    Toast.makeText(this.context, R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            this.activity.selectionPosition = 0;
        }
        this.popup.dismiss();
    }
}
