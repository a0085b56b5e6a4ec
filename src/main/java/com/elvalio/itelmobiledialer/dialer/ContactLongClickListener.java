/*
 * A long press on the picker's number field opens the shared clipboard tooltip; its return value
 * decides whether the long click counts as consumed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class ContactLongClickListener implements View.OnLongClickListener {
  final CallProgressingContactPickerActivity activity;

  ContactLongClickListener(CallProgressingContactPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onLongClick(View v) {
    return CallProgressingContactPickerActivity.showClipboardTooltip(activity, v, activity.numberView, activity.getApplicationContext());
  }
}
