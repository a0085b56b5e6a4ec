/*
 * Switches the picker back from the dialpad to the contact list, the reverse of
 * ShowDialpadClickListener; GONE also frees the dialpad's layout space.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class ActivityToggleBackListener implements View.OnClickListener {
  final CallProgressingContactPickerActivity activity;

  ActivityToggleBackListener(CallProgressingContactPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.contactListContainer.setVisibility(View.VISIBLE);
    activity.dialpadContainer.setVisibility(View.GONE);
  }
}
