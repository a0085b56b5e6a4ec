package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ShowDialog13ClickListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUIActivity activity;

  ShowDialog13ClickListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Passes the current number to showCallDialog with id 13. The sibling listener uses 14.
    activity.placeCallThroughRoot(activity.getNumber(), 13);
  }
}
