/*
 * On a long press, removes the last digit entered, clears any selection and appends "+".
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class PlusLongClickListener implements View.OnLongClickListener {
  final ITelMobileDialerGUIActivity activity;
  PlusLongClickListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final boolean onLongClick(View v) {
    activity.deleteDigit();
    activity.clearSelection();

    activity.appendDigit("+");
    // Returning true marks the long press as handled.
    return true;
  }
}
