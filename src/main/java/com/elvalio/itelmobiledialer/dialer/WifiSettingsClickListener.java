/*
 * Opens the system Wi-Fi settings, then asks the parent RootActivity to schedule a SIP restart.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WifiSettingsClickListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUIActivity activity;

  WifiSettingsClickListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
    activity.startActivity(intent);
    // The cast requires this activity to be hosted inside a RootActivity.
    RootActivity.scheduleSipRestart((RootActivity) activity.getParent());
  }
}
