/*
 * Dialog button handler that dials the number currently in the dialer through forwardDial with
 * code 14; the voice-call listener differs only in passing 13.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class CallThroughDialogListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI activity;

  CallThroughDialogListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.forwardDial(activity.getNumber(), 14);
  }
}
