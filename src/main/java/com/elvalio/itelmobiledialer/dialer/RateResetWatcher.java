package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
    if(activity.getNumber().length() == 0) {
      activity.rateView.setText("");
      activity.durationView.setText("");
    } else {
      // Asks the service for the rate of the number as typed; the answer comes back as
      // "rate_duration" on the dialpad filter (showRate).
      Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
      intent.putExtra("get_rate_duration", activity.getNumber());
      LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
  }
  
}
