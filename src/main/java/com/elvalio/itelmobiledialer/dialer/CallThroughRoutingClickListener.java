package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class CallThroughRoutingClickListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUIActivity activity;

  CallThroughRoutingClickListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Passes the current number on with routing mode 14. The VoIP sibling uses 13.
    activity.placeCallThroughRoot(activity.getNumber(), 14);
  }
}
