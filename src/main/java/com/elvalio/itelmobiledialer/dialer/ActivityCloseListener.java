/*
 * Closes the contact picker without returning a number; unlike the call button, it never reads
 * savedNumber.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class ActivityCloseListener implements View.OnClickListener {
  final CallProgressingContactPickerActivity activity;

  ActivityCloseListener(CallProgressingContactPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.finish();
  }
}
