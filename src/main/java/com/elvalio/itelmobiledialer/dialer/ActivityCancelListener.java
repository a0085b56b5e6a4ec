/*
 * Finishes the dialer activity when the attached dialog is cancelled, so that backing out of the
 * dialog also leaves the screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ActivityCancelListener implements DialogInterface.OnCancelListener {
  final ITelMobileDialerGUIActivity activity;

  ActivityCancelListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.finish();
  }
}
