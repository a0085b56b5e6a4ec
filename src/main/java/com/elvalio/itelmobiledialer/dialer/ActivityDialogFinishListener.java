/*
 * Finishes the dialer activity when a dialog button wired to this listener is pressed, whichever
 * button index is passed in.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ActivityDialogFinishListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUIActivity activity;

  ActivityDialogFinishListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
