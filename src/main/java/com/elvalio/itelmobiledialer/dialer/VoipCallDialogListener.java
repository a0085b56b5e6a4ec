/*
 * Dialog button handler that dials whatever the dialer shows; the number is read when the button
 * is clicked, not when the dialog was built.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class VoipCallDialogListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI activity;

  VoipCallDialogListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Same as the call-through listener, but with routing mode 13.
    activity.forwardDial(activity.getNumber(), 13);
  }
}
