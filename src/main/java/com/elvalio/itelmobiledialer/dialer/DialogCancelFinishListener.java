/*
 * Cancelling the attached dialog, for instance with the back key, closes the whole dialer activity
 * rather than only the dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DialogCancelFinishListener implements DialogInterface.OnCancelListener {
  final ITelMobileDialerGUI activity;

  DialogCancelFinishListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.finish();
  }
}
