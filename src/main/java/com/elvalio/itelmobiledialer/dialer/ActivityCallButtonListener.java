/*
 * Finishes the contact picker with the number held in savedNumber, which is null when the checkbox
 * listener last cleared it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class ActivityCallButtonListener implements View.OnClickListener {
  final CallProgressingContactPickerActivity activity;

  ActivityCallButtonListener(CallProgressingContactPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.finishWithNumber(activity.savedNumber);
  }
}
