package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ConfirmCallDialogListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI activity;

  ConfirmCallDialogListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Reads the number when clicked, not when the listener was built.
    activity.forwardDial(activity.getNumber(), 14);
  }
}
