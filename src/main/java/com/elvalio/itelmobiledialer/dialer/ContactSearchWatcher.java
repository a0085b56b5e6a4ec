/*
 * Shows the picker's delete button only while the watched field holds non-blank text.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ContactSearchWatcher implements TextWatcher {
  final CallProgressingContactPickerActivity activity;

  ContactSearchWatcher(CallProgressingContactPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    // Trimming makes whitespace count as empty: three spaces keep the button hidden, while " 5"
    // shows it. Only the final text is checked, so the other two callbacks stay empty.
    if (editable != null && editable.toString().trim().length() > 0) {
      activity.deleteButton.setVisibility(View.VISIBLE);
    } else {
      activity.deleteButton.setVisibility(View.GONE);
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
