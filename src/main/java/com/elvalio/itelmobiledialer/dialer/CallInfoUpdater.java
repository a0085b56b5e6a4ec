/*
 * Sets the dialer's rate and duration labels, each as its localized caption followed directly by
 * the value with no separator; as a Runnable it can be posted to run later.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.pbxdialer.R;

final class CallInfoUpdater implements Runnable {
  final ITelMobileDialerGUI activity;
  final String rate;
  final String duration;

  CallInfoUpdater(ITelMobileDialerGUI activity, String rate, String duration) {
    this.activity = activity;
    this.rate = rate;
    this.duration = duration;
  }

  @Override
  public final void run() {
    activity.rateView.setText(activity.getString(R.string.rate) + rate);
    activity.durationView.setText(activity.getString(R.string.duration) + duration);
  }
}
