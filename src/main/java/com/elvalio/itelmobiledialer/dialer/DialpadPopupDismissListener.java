/*
 * Restores the cursor in the number field when the copy/paste popup closes, moving it to the
 * position the copy or paste handler saved in savedSelectionEnd.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.EditText;
import android.widget.PopupWindow;

final class DialpadPopupDismissListener implements PopupWindow.OnDismissListener {
  final EditText text;
  final ITelMobileDialerGUIActivity activity;
  DialpadPopupDismissListener(ITelMobileDialerGUIActivity origin, EditText number) {
    activity = origin;
    text = number;
  }

  @Override
  public final void onDismiss() {
    text.setSelection(activity.savedSelectionEnd);
  }
}
