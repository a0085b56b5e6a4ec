/*
 * Dialog button handler that finishes the dialer activity directly; DialogRetryListener goes
 * through exitActivity instead.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DialogExitListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI activity;

  DialogExitListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
