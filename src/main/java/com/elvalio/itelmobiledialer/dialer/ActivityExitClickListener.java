/*
 * Finishes the dialer activity when a dialog button wired to this listener is pressed; the button
 * index is not checked.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ActivityExitClickListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUIActivity activity;

  ActivityExitClickListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
