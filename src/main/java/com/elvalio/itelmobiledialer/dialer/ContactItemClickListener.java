/*
 * Tapping a contact row ends the picker with that row's number directly, ignoring the checkbox
 * selection and whatever savedNumber holds.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class ContactItemClickListener implements View.OnClickListener {
  final CallProgressingContactPickerActivity.CallMemberAdapter.MemberViewHolder adapter;
  final String number;

  ContactItemClickListener(CallProgressingContactPickerActivity.CallMemberAdapter.MemberViewHolder adapter,
      String number) {
    this.adapter = adapter;
    this.number = number;
  }

  @Override
  public final void onClick(View v) {
    adapter.memberAdapter.activity.finishWithNumber(number);
  }
}
