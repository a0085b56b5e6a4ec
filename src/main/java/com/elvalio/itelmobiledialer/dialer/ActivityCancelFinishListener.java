/*
 * Closes the dialer activity when the dialog it is attached to is cancelled, such as by the back
 * key or a tap outside it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ActivityCancelFinishListener implements DialogInterface.OnCancelListener {
  final ITelMobileDialerGUIActivity activity;

  ActivityCancelFinishListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.finish();
  }
}
