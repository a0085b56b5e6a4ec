/*
 * Pastes clipboard text into the number field from the copy/paste popup, keeping only digits, '*',
 * '#' and '+'. The pasted text replaces the current selection, and the new cursor position is
 * saved in savedSelectionEnd for the popup's dismiss listener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

final class PasteClipboardListener implements View.OnClickListener {
  final ITelMobileDialerGUIActivity activity;
  final Context context;
  final PopupWindow pw;
  final EditText text;
  final int maxLength;

  PasteClipboardListener(ITelMobileDialerGUIActivity origin, Context _context, PopupWindow popup, EditText number, int len) {
    activity = origin;
    context = _context;
    pw = popup;
    text = number;
    maxLength = len;
  }

  @Override
  public final void onClick(View v) {
    try {
      // Before API 11 the clipboard is read as plain text; later levels read the first ClipData
      // item.
      if(Build.VERSION.SDK_INT < 11) {
        @SuppressWarnings("deprecation")
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.lastDialedNumber = clipboard.getText().toString();
      } else {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // An empty clipboard closes the popup and leaves the field unchanged.
        if(clip == null) {
          pw.dismiss();
          return;
        }
        ClipData.Item item = clip.getItemAt(0);
        activity.lastDialedNumber = item.getText().toString();
      }
    } catch(Exception e) {
      e.printStackTrace();
      pw.dismiss();
      return;
    }
    
    activity.lastDialedNumber = activity.lastDialedNumber.replaceAll("[^0-9*#+]", "");
    int start = text.getSelectionStart();
    int end = text.getSelectionEnd();
    // A selection as long as maxLength replaces the whole text with the filtered paste.
    if(end - start == maxLength) {
      text.setText(activity.lastDialedNumber);
    } else {
      CharSequence prev = text.getText().subSequence(0, maxLength);
      StringBuilder newContent = new StringBuilder("");
      // Otherwise it splices: text "12345", selection 1 to 3, maxLength 5, paste "(9) 8" becomes
      // "98", giving "19845".
      newContent.append(prev, 0, start).
              append(activity.lastDialedNumber).
              append(prev, end, maxLength);
      text.setText(newContent);
    }
    // In that example the cursor goes to 1 + 2 = 3, just after the pasted digits.
    activity.savedSelectionEnd = start + activity.lastDialedNumber.length();
    
    pw.dismiss();
  }
}
