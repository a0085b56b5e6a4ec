package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

final class RateResetWatcher implements TextWatcher {
  final ITelMobileDialerGUIActivity activity;

  RateResetWatcher(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void beforeTextChanged(CharSequence s, int start,
                                int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // An empty number clears both labels. Any other edit asks for a fresh rate lookup.
    if(activity.getNumber3().length() == 0) {
      activity.rateView.setText("");
      activity.durationView.setText("");
    } else {
      activity.getNumber3();
      ITelMobileDialerGUIActivity.updateRateForNumber();
    }
  }
  
}
