/*
 * Shows the add-contact and delete buttons only while the number field holds non-blank text, and
 * hides them otherwise.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class DigitsVisibilityWatcher implements TextWatcher {
  final ITelMobileDialerGUIActivity activity;
  DigitsVisibilityWatcher(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // Whitespace-only text counts as empty, so "  " hides both buttons.
    if(s != null && s.toString().trim().length() > 0) {
      activity.addContactButton.setVisibility(View.VISIBLE);
      activity.deleteButton.setVisibility(View.VISIBLE);
    } else {
      activity.addContactButton.setVisibility(View.GONE);
      activity.deleteButton.setVisibility(View.GONE);
    }
  }
}
