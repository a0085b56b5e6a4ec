/*
 * Dismisses the managed dialog with id 14 when the attached dialog is cancelled, instead of
 * finishing the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class CallRoutingCancelListener implements DialogInterface.OnCancelListener {
  final ITelMobileDialerGUIActivity activity;

  CallRoutingCancelListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.dismissDialog(14);
  }
}
