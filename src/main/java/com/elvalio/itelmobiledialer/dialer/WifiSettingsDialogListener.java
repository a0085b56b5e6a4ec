/*
 * Opens the system Wi-Fi settings and asks the parent RootActivity to schedule a SIP restart; the
 * dialer must be hosted inside a RootActivity, since getParent() is cast to it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WifiSettingsDialogListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI activity;

  WifiSettingsDialogListener(ITelMobileDialerGUI activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    RootActivity.scheduleSipRestart((RootActivity) activity.getParent());
  }
}
