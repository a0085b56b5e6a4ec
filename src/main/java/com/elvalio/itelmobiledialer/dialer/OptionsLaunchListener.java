/*
 * Opens the Options screen from a dialog button with request code 1, so the activity's result
 * handling receives the outcome under that code.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

final class OptionsLaunchListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUIActivity activity;

  OptionsLaunchListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Intent optionsActivity = new Intent(activity, Options.class);
    activity.startActivityForResult(optionsActivity, 1);
  }
}
