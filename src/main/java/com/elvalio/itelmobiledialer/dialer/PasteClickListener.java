/*
 * Pastes clipboard text into the dialer's number field from the tooltip's paste button. It
 * replaces the whole text when all of it is selected and otherwise splices over the selection. It
 * then closes the tooltip and shows a toast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class PasteClickListener implements View.OnClickListener {
  final TooltipLongClickListener owner;

  PasteClickListener(TooltipLongClickListener owner) {
    this.owner = owner;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onClick(View view) {
    String copiedText = "";
    try {
      if (Build.VERSION.SDK_INT < 11) {
        android.text.ClipboardManager cbm = (android.text.ClipboardManager) owner.activity
            .getSystemService(Context.CLIPBOARD_SERVICE);
        copiedText = cbm.getText().toString();
      } else {
        android.content.ClipboardManager cbm = (android.content.ClipboardManager) owner.activity
            .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = cbm.getPrimaryClip();
        // An empty primary clip closes the tooltip and returns without editing the field or
        // showing a toast.
        if (cd == null)
        {
          owner.activity.tooltipPopup.dismiss();
          return;
        }
        copiedText = cd.getItemAt(0).getText().toString();
      }
    } catch (Exception e) {
      // If reading fails, the error is printed and copiedText stays empty, so the code below still
      // runs, inserts nothing and only drops the selected text.
      e.printStackTrace();
    }
    
    int selectionStart = owner.activity.numberView.getSelectionStart();
    int selectionEnd = owner.activity.numberView.getSelectionEnd();
    int textLen = owner.activity.numberView.getText().length();   
    // A full selection, or an empty field with the cursor at 0, counts as full replacement: with 0
    // to 5 of "12345" selected, pasting "678" leaves "678" with the cursor at the end.
    if (selectionEnd - selectionStart == textLen) {
      owner.activity.numberView.setText(copiedText);
      owner.activity.numberView.setSelection(owner.activity.numberView.getText().length());
    } else {
      CharSequence tmp = owner.activity.numberView.getText().subSequence(0, textLen);
      StringBuilder sb = new StringBuilder("");
      // Example: "12345" with 1 to 3 selected and "99" pasted becomes "1" + "99" + "45" = "19945",
      // with the cursor at 3.
      sb.append(tmp, 0, selectionStart)
          .append(copiedText)
          .append(tmp, selectionEnd, textLen);
      owner.activity.numberView.setText(sb);
      // Cursor goes right after the pasted text
      owner.activity.numberView.setSelection(selectionStart + copiedText.length());
    }
    
    owner.activity.tooltipPopup.dismiss();
    Toast.makeText(owner.activity.getApplicationContext(), R.string.text_pasted, Toast.LENGTH_SHORT)
        .show();
  }
}
