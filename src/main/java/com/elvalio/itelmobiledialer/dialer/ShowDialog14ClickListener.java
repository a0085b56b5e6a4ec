package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ShowDialog14ClickListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUIActivity activity;

  ShowDialog14ClickListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Passes the current number to showCallDialog with id 14. The sibling listener uses 13.
    activity.placeCallThroughRoot(activity.getNumber(), 14);
  }
}
