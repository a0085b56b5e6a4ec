package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RetryCallDialogListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI activity;

  RetryCallDialogListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Same as the confirm listener, but shows the call dialog with id 13.
    activity.forwardDial(activity.getNumber(), 13);
  }
}
