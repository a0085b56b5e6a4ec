/*
 * A long press empties the picker's number field.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class ClearInputLongClickListener implements View.OnLongClickListener {
  final CallProgressingContactPickerActivity activity;

  ClearInputLongClickListener(CallProgressingContactPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onLongClick(View v) {
    activity.setNumber("");
    // Returning false leaves the long click unconsumed, so other long-press handling on the view
    // still runs.
    return false;
  }
}
