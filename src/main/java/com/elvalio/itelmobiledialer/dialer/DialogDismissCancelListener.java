/*
 * Cancel handler that only dismisses a managed dialog and leaves the dialer open, unlike
 * DialogCancelFinishListener, which finishes the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DialogDismissCancelListener implements DialogInterface.OnCancelListener {
  final ITelMobileDialerGUI activity;

  DialogDismissCancelListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Always dismisses managed dialog 14, the call routing dialog.
    activity.dismissDialog(14);
  }
}
