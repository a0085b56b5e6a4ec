/*
 * Dialog button handler that leaves through the dialer's exitActivity method instead of calling
 * finish directly, as DialogExitListener does.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DialogRetryListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI activity;

  DialogRetryListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.exitActivity();
  }
}
