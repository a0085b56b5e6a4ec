/*
 * Copies the selected part of the dialer's number field to the system clipboard from the tooltip's
 * copy button, then closes the tooltip.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class CopyClickListener implements View.OnClickListener {
  final TooltipLongClickListener owner;

  CopyClickListener(TooltipLongClickListener owner) {
    this.owner = owner;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onClick(View view) {
    int start = owner.activity.numberView.getSelectionStart();
    int end = owner.activity.numberView.getSelectionEnd();
    // With no selection (start equals end), nothing is copied and no toast appears, but the
    // tooltip is still dismissed below.
    if (end != start) {
      // min and max cover a selection dragged backwards: start 7 and end 3 copy characters 3 to 6.
      String textToCopy = owner.activity.numberView.getText().
          toString().substring(Math.min(start, end), Math.max(start, end));
      try {
        // API levels below 11 only have the older text clipboard service; newer levels store a
        // plain-text ClipData instead.
        if (Build.VERSION.SDK_INT < 11) {
          android.text.ClipboardManager cbm = (android.text.ClipboardManager) owner.activity
              .getSystemService(Context.CLIPBOARD_SERVICE);
          cbm.setText(textToCopy);
        } else {
          android.content.ClipboardManager cbm = (android.content.ClipboardManager) owner.activity
              .getSystemService(Context.CLIPBOARD_SERVICE);
          android.content.ClipData clip = ClipData.newPlainText("Copied Text", textToCopy);
          cbm.setPrimaryClip(clip);
        }
        
        Toast.makeText(owner.activity.getApplicationContext(),
                       R.string.text_copied_to_clipboard,
                       Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        // A failure is printed and the success toast is skipped.
        e.printStackTrace();
      }
    }
    
    owner.activity.tooltipPopup.dismiss();
  }
}
