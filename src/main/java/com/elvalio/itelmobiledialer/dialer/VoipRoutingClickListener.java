package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class VoipRoutingClickListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUIActivity activity;

  VoipRoutingClickListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Passes the current number on with routing mode 13. The call-through sibling uses 14.
    activity.placeCallThroughRoot(activity.getNumber(), 13);
  }
}
