package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

final class DialedNumberWatcher implements TextWatcher {
  final ITelMobileDialerGUI activity;

  DialedNumberWatcher(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    String number = activity.getNumber2();
    // Empty input clears both labels; any other text recalculates the tariff on each edit.
    if (number.length() == 0) {
      activity.rateText.setText("");
      activity.durationText.setText("");
    } else {
      activity.calculateTariff(activity.getNumber2());
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
