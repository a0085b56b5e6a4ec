/*
 * Keeps the dialer's rate and duration labels matched to the typed number, sending one rate
 * request after each edit.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class DialedNumberWatcher implements TextWatcher {
  final ITelMobileDialerGUI activity;

  DialedNumberWatcher(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    String number = activity.getNumber();
    // An empty number clears both labels instead of asking for a rate, so values from a previous
    // number don't stay on screen.
    if (number.length() == 0) {
      activity.rateView.setText("");
      activity.durationView.setText("");
    } else {
      // Asks the service for the rate of the number; the answer comes back as "rate_duration"
      // on the dialpad filter (GuiMessageReceiver -> updateRateDisplay).
      Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
      intent.putExtra("get_rate_duration", activity.getNumber());
      // LocalBroadcastManager delivers only within this app's own process.
      LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
