/*
 * Swaps the picker from the contact list to the dialpad by showing one container and removing the
 * other from the layout with GONE.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class ShowDialpadClickListener implements View.OnClickListener {
  final CallProgressingContactPickerActivity activity;

  ShowDialpadClickListener(CallProgressingContactPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.contactListContainer.setVisibility(View.GONE);
    activity.dialpadContainer.setVisibility(View.VISIBLE);
  }
}
