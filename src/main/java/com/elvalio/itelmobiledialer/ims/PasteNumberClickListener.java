/*
 * Pastes the clipboard's text into a number field from a popup action. The clip text is stored in
 * the activity's pendingNumber and accepted only if it is all digits. It is then spliced over the
 * current selection, and the new cursor position is saved in savedSelectionEnd before the popup
 * closes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class PasteNumberClickListener implements View.OnClickListener {
    final SingleChatContactPickerActivity activity;
    final Context context;
    final PopupWindow window;
    final EditText editText;
    final int maxLength;

    PasteNumberClickListener(SingleChatContactPickerActivity activity, Context context, PopupWindow window, EditText text, int maxLength) {
        this.activity = activity;
        this.context = context;
        this.window = window;
        editText = text;
        this.maxLength = maxLength;
    }

    @Override
    public final void onClick(final View view) {
        try {
            // Before Honeycomb only the older text clipboard exists; later versions read the first
            // item of the primary clip.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                activity.pendingNumber = clipboard.getText().toString();
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = clipboard.getPrimaryClip();

                // An empty clipboard closes the popup and leaves the field and pendingNumber
                // untouched.
                if (clip == null) {
                    window.dismiss();
                    return;
                }

                ClipData.Item item = clip.getItemAt(0);

                activity.pendingNumber = item.getText().toString();
            }

        } catch (Exception e) {
            // Any failure, such as a clip item with no text so that toString is called on null,
            // closes the popup without editing the field.
            e.printStackTrace();
            window.dismiss();
            return;
        }

        // The pattern needs at least one digit, so "" and "12a" are both rejected with a toast.
        if (activity.pendingNumber.matches("[0-9]+")) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();

            // When the selection spans exactly maxLength characters, the pasted text replaces the
            // whole field.
            if (end - start == maxLength) {
                editText.setText(activity.pendingNumber);
            } else {
                // Splices the paste between the kept head and tail, using at most maxLength
                // characters of the field. E.g. "12345", maxLength 5, selection 1..3, paste "9"
                // gives "1945".
                CharSequence outerChars = editText.getText().subSequence(0, Math.min(maxLength, editText.length()));
                StringBuilder sb = new StringBuilder("");

                sb.append(outerChars, 0, start);
                sb.append(activity.pendingNumber);
                sb.append(outerChars, end, outerChars.length());

                editText.setText(sb);
            }

            // The cursor is placed just after the paste: selection start 1 with paste "9" gives 2.
            activity.savedSelectionEnd = start + activity.pendingNumber.length();
        } else {
            Toast.makeText(context, R.string.non_numeric_characters, Toast.LENGTH_SHORT).show();
        }

        window.dismiss();
    }
}
