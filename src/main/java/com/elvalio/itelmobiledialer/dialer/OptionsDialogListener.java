/*
 * Opens the Options screen for a result under request code 1, so its answer returns to the
 * dialer's onActivityResult with that code.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

final class OptionsDialogListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI activity;

  OptionsDialogListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.startActivityForResult(new Intent(activity, Options.class), 1);
  }
}
