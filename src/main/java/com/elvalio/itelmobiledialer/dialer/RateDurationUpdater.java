/*
 * Runnable that writes a rate and a duration, each prefixed by its localized label, into the
 * activity's two views.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.pbxdialer.R;

final class RateDurationUpdater implements Runnable {
  final ITelMobileDialerGUIActivity activity;
  final String rate;
  final String duration;

  RateDurationUpdater(ITelMobileDialerGUIActivity origin, String rateText, String durationText) {
    activity = origin;
    rate = rateText;
    duration = durationText;
  }

  @Override
  public final void run() {
    activity.rateView.setText(activity.getString(R.string.rate) + rate);
    activity.durationView.setText(activity.getString(R.string.duration) + duration);
  }
}
