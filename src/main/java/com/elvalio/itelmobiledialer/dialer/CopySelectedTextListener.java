/*
 * Copies the selected part of the number field to the system clipboard from the copy/paste popup,
 * then closes the popup. It records the selection end in the activity's shared savedSelectionEnd,
 * which the popup's dismiss listener uses afterwards to place the cursor.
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

final class CopySelectedTextListener implements View.OnClickListener {
  final ITelMobileDialerGUIActivity activity;
  /**
   * A value above zero enables copying; zero or below only resets the saved selection end.
   */
  final int allowCopy;
  final EditText text;
  final Context context;
  final PopupWindow pw;

  CopySelectedTextListener(ITelMobileDialerGUIActivity origin, int _allowCopy, EditText number, Context _context, PopupWindow popup) {
    activity = origin;
    allowCopy = _allowCopy;
    text = number;
    context = _context;
    pw = popup;
  }

  @Override
  public final void onClick(View v) {
    int selectionStart;
    if(allowCopy > 0) {
      selectionStart = text.getSelectionStart();
      activity.savedSelectionEnd = text.getSelectionEnd();
      if(activity.savedSelectionEnd != selectionStart) {
        // min and max allow a selection made backwards: start 4 and end 1 copy substring(1, 4).
        String selectedText = text.getText().toString().substring(Math.min(selectionStart, activity.savedSelectionEnd), Math.max(selectionStart, activity.savedSelectionEnd));;
        try {
          // Before API 11 only the text-based clipboard API exists; later levels store the text as
          // a ClipData item.
          if(Build.VERSION.SDK_INT < 11) {
            @SuppressWarnings("deprecation")
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(selectedText);
          } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", selectedText);
            clipboard.setPrimaryClip(clip);
          }

          Toast.makeText(context, R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      // With copying disabled, the cursor will be put at position 0 when the popup closes.
      activity.savedSelectionEnd = 0;
    }
    
    pw.dismiss();
  }
}
