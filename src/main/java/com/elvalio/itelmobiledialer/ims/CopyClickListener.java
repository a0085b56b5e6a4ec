package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

/**
 * The copy action of the number field's popup: copies the selected digits to the clipboard and
 * closes the popup. The caret goes to the selection end, or to 0 when the field was empty as the
 * popup opened; the dismiss listener applies it.
 */
final class CopyClickListener implements View.OnClickListener {
    final SingleChatContactPickerActivity activity;
    final int textLength;
    final EditText editText;
    final Context context;
    final PopupWindow window;

    CopyClickListener(SingleChatContactPickerActivity activity, int textLength, EditText text, Context context, PopupWindow window) {
        this.activity = activity;
        this.textLength = textLength;
        editText = text;
        this.context = context;
        this.window = window;
    }

    @Override
    public final void onClick(View view) {
        if (textLength > 0) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            activity.savedSelectionEnd = end;
            if (start != end) {
                String selected = editText.getText().toString().substring(Math.min(start, end), Math.max(start, end));
                try {
                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("Copied Text", selected));
                    Toast.makeText(context, R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            activity.savedSelectionEnd = 0;
        }
        window.dismiss();
    }
}
