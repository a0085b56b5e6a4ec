/*
 * Puts the cursor into the blocked-contact search field and asks the input method to show the soft
 * keyboard for it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class InputFocusClickListener implements View.OnClickListener {
  final BlockedContactActivity activity;
  InputFocusClickListener(BlockedContactActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(View v) {
    // Focus is requested first so that the keyboard opens for the search field.
    activity.searchInput.requestFocus();

    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(activity.searchInput, 0);
  }
}
